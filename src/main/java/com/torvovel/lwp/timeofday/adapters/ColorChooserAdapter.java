package com.torvovel.lwp.timeofday.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.interfaces.ColorChooserCallback;
import com.torvovel.lwp.timeofday.util.ThemeColors;

import java.util.List;

/**
 * Grid of colour swatches. Each item is a string that Color.parseColor accepts, e.g. "#FF0000".
 */
public final class ColorChooserAdapter extends ArrayAdapter<String> {
    private ColorChooserCallback callback;

    public ColorChooserAdapter(Context context, List<String> colors, ColorChooserCallback callback) {
        super(context, R.layout.dialog_grid_item, colors);
        this.callback = callback;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_grid_item, parent, false);

        ImageView preview = (ImageView) v.findViewById(R.id.icon);
        // The swatch background in dialog_grid_item must be a GradientDrawable, or this cast
        // throws ClassCastException. mutate() gives this swatch its own copy of the state that
        // drawables from one resource share, so setColor colours only this swatch.
        GradientDrawable drawable = (GradientDrawable) preview.getBackground().mutate();
        // parseColor throws IllegalArgumentException for an unrecognised colour string.
        drawable.setColor(Color.parseColor(this.getItem(position)));

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Theme colours are reinitialised and the grid redrawn before the callback
                // receives the chosen position.
                ThemeColors.init();
                ColorChooserAdapter.this.notifyDataSetChanged();
                ColorChooserAdapter.this.callback.onColorChosen(position);
            }
        });

        return v;
    }
}
