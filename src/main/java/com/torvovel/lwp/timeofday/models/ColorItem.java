/*
 * Draws one round color swatch with a press effect and an animated checkmark, and keeps a group of
 * swatches to a single selection through an EventBus. A click posts a SelectedColorChangedEvent
 * with the swatch's color and position. Every swatch registered on that bus, the sender included,
 * receives the event and checks itself only when the event color equals its own. The fields color,
 * position, checked and eventBus must hold their values before init() runs, because init() builds
 * the drawables from color, registers on the bus and inflates the checkmark.
 */
package com.torvovel.lwp.timeofday.models;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.SelectedColorChangedEvent;
import com.torvovel.lwp.timeofday.util.ThemeColors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ColorItem extends FrameLayout implements View.OnClickListener {

    private int color;
    private int position;
    private EventBus eventBus;
    private float[] hsv = new float[3];
    private boolean checked = false;
    /**
     * Stroke width in pixels for the black outline drawn by createBackground; 0 draws no outline.
     */
    private int outlineWidth = 0;
    private ImageView checkmark;


    public ColorItem(Context context) {
        super(context);
        init();
    }

    /**
     * Only this constructor shares an event bus, the palette's, and it sets it before init()
     * registers with it. A swatch made any other way is alone on a bus of its own.
     */
    public ColorItem(Context context, int colorValue, int itemPosition, boolean selected, EventBus eventBus) {
        super(context);
        this.color = colorValue;
        this.position = itemPosition;
        this.checked = selected;
        this.eventBus = eventBus;
        init();
        // The fields already hold selected, so this call takes the no-change branch of setChecked:
        // the checkmark is shown or hidden at once, with no animation.
        setChecked(checked);
    }

    public ColorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("deprecation")
    private void updateBackground() {
        Drawable foreground;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The oval mask keeps the ripple inside the circle; only the mask's shape and alpha
            // matter, so its black color is never drawn.
            GradientDrawable mask = new GradientDrawable();
            mask.setShape(GradientDrawable.OVAL);
            mask.setColor(Color.BLACK);
            foreground = new RippleDrawable(ColorStateList.valueOf(ThemeColors.darken(color)), null, mask);

        } else {
            // Before Lollipop, the pressed state shows a darkened oval at alpha 80 of 255 that
            // fades in and out over 250 ms; the empty state array matches every other state and
            // shows nothing.
            StateListDrawable dr= new StateListDrawable();
            foreground = dr;
            dr.setAlpha(80);
            dr.setEnterFadeDuration(250);
            dr.setExitFadeDuration(250);
            GradientDrawable pressed = new GradientDrawable();
            pressed.setShape(GradientDrawable.OVAL);
            pressed.setColor(ThemeColors.darken(color));
            dr.addState(new int[]{android.R.attr.state_pressed}, pressed);
            dr.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

        }

        // Both drawables are created anew on each call, so a change of color or outline shows only
        // after updateBackground runs again.
        setForeground(foreground);

        //Compatibility wrapper around version related methods
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            setBackgroundDrawable(createBackground());
        else
            setBackground(createBackground());

    }

    private void setCheckmarkProgress(float progress) {
        // One value drives alpha and both scales together: 0 is hidden and shrunk to a point, and
        // 1 is fully opaque at full size.
        checkmark.setAlpha(progress);
        checkmark.setScaleX(progress);
        checkmark.setScaleY(progress);
    }


    private void init() {
        updateBackground();

        // A swatch built with the one-argument or attribute constructor gets a private bus, so its
        // clicks reach only itself.
        if (eventBus == null) eventBus = new EventBus();
        eventBus.register(this);
        setOnClickListener(this);

        // Inflating into this view with attachToRoot set to true adds the layout as a child, which
        // findViewById below relies on.
        LayoutInflater.from(getContext()).inflate(R.layout.color_item, this, true);

        checkmark = (ImageView)findViewById(R.id.selected_checkmark);
        // The tint is white when ThemeColors.isDark(color) is true and black otherwise; color is
        // read only once, here, and it is still 0 for swatches built without a color value.
        checkmark.setColorFilter(ThemeColors.isDark(color) ? Color.WHITE : Color.BLACK);
    }

    private Drawable createBackground() {
        GradientDrawable outer = new GradientDrawable();
        outer.setShape(GradientDrawable.OVAL);
        if(outlineWidth != 0)
            outer.setStroke(outlineWidth, Color.BLACK);

        outer.setColor(color);

        return outer;
    }

    @Override
    public void onClick(View v) {
        // With greenrobot's default posting thread mode, delivery runs synchronously on this
        // thread, so every swatch on the bus has updated before onClick returns.
        eventBus.post(new SelectedColorChangedEvent(color, position));
    }

    @Subscribe
    public void onSelectedColorChanged(SelectedColorChangedEvent event) {
        // Colors are compared, not positions, so two swatches with the same color value both
        // become checked.
        setChecked(event.color == color);
    }

    public void setChecked(boolean checked) {
        boolean oldValue = this.checked;
        this.checked = checked;

        if(!oldValue && this.checked) {
            // Going from unchecked to checked, the checkmark is reset to 0 before it becomes
            // visible, so it never shows at full size for a frame, and then it grows to 1 over 250
            // ms.
            setCheckmarkProgress(0);
            checkmark.setVisibility(VISIBLE);
            checkmark.animate()
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(250)
                    .setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setCheckmarkProgress(1);
                        }
                    })
                    .start();

        } else if(oldValue && !this.checked) {
            // Going from checked to unchecked, the checkmark shrinks from 1 to 0 over 250 ms and
            // turns INVISIBLE only when the animation ends.
            checkmark.setVisibility(VISIBLE);
            setCheckmarkProgress(1);
            checkmark.animate()
                    .alpha(0)
                    .scaleX(0)
                    .scaleY(0)
                    .setDuration(250)
                    .setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            checkmark.setVisibility(INVISIBLE);
                            setCheckmarkProgress(0);
                        }
                    })
                    .start();
        } else {
            // Unchanged state: visibility follows checked right away, and progress is set to 1 so
            // that a hidden checkmark will appear at full size if it is shown directly.
            checkmark.setVisibility(checked ? VISIBLE : INVISIBLE);
            setCheckmarkProgress(1);
        }
    }

    public void setOutlineWidth(int outlineWidth) {
        // Rebuilding both drawables makes the new stroke appear at once; the width is in pixels.
        this.outlineWidth = outlineWidth;
        updateBackground();
    }
}
