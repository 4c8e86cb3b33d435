/*
 * Fades the view out as its to-step and restores full opacity as its base step; from stays a
 * no-op.
 */
package com.torvovel.lwp.timeofday.preset;

import android.view.View;

import com.torvovel.lwp.timeofday.effect.FadeTransformer;
import com.torvovel.lwp.timeofday.effect.OpaqueTransformer;
import com.torvovel.lwp.timeofday.transition.TransitionHolder;

public final class FadePreset extends TransitionHolder {
    public FadePreset(View view) {
        super(view);
        baseTransformer = new OpaqueTransformer();
        toTransformer = new FadeTransformer();
    }
}
