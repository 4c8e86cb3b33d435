/*
 * setColors builds one ColorItem child per entry, in order, so child i always matches colors[i];
 * setSelectedColor relies on that match. The palette owns its own EventBus rather than the default
 * bus, so only its own swatches reach it. The selection is kept as an rgb and an argb, and the
 * listener gets both.
 */
package com.torvovel.lwp.timeofday.views2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

import com.torvovel.lwp.timeofday.SelectedColorChangedEvent;
import com.torvovel.lwp.timeofday.models.ColorItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Grid of round ColorItem swatches. The swatches and the palette share one EventBus: a clicked
 * swatch posts its color, the swatches check or uncheck themselves, and the palette tells its
 * listener, keeping the alpha of the selected argb.
 */
public class ColorPalette extends GridLayout {

    public interface OnColorSelectedListener {
        void onColorSelected(int rgb, int argb);
    }

    private final EventBus eventBus = new EventBus();
    private OnColorSelectedListener listener;
    private int[] colors = new int[0];
    private int selectedColor, selectedArgb;
    private int outlineWidth = 0;

    public ColorPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
        // Registering in the constructor means the palette hears SelectedColorChangedEvent from
        // its swatches for its whole life; no code here unregisters it.
        eventBus.register(this);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        removeAllViews();
        // 40 dp in pixels, for example 80 at density 2, with margins of size / 8 = 10 on each
        // side.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < colors.length; i++) {
            // A swatch starts checked when its colour equals the stored rgb, so calling
            // setSelectedColor before setColors still marks the right one.
            ColorItem item = new ColorItem(getContext(), colors[i], i, colors[i] == selectedColor, eventBus);
            // A width of 0 means unset, which leaves each ColorItem's own default outline.
            if (outlineWidth != 0) item.setOutlineWidth(outlineWidth);
            LayoutParams params = new LayoutParams();
            params.width = params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            addView(item, params);
        }
    }

    public void setSelectedColor(int rgb, int argb) {
        selectedColor = rgb;
        selectedArgb = argb;
        // Indexes colors by child position, which holds because setColors adds exactly one child
        // per colour.
        for (int i = 0; i < getChildCount(); i++) ((ColorItem) getChildAt(i)).setChecked(colors[i] == rgb);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
        for (int i = 0; i < getChildCount(); i++) ((ColorItem) getChildAt(i)).setOutlineWidth(outlineWidth);
    }

    public void setFixedColumnCount(int columnCount) {
        setColumnCount(columnCount);
    }

    @Subscribe
    public void onSelectedColorChanged(SelectedColorChangedEvent event) {
        selectedColor = event.color;
        // Keeps the alpha byte of the last argb and takes the rest from the event: 0x80FF0000 with
        // event colour 0xFF00FF00 gives 0x8000FF00. Before any setSelectedColor call, selectedArgb
        // is 0, so the alpha is 0.
        selectedArgb = (selectedArgb & 0xFF000000) | (event.color & 0x00FFFFFF);
        if (listener != null) listener.onColorSelected(selectedColor, selectedArgb);
    }
}
