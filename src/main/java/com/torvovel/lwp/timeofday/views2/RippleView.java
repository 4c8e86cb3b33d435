/*
 * Adds nothing to FrameLayout but the two-argument constructor, which inflation from XML needs;
 * pressed feedback comes entirely from its background.
 */
package com.torvovel.lwp.timeofday.views2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The clickable holder of the current location card. It is a FrameLayout, so the one layout
 * serves both branches of TimeOfDayLocationFragment; its background shows the pressed state.
 */
public class RippleView extends FrameLayout {

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
