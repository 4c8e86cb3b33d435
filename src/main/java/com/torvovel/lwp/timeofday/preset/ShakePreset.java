/*
 * Slides the view in as its to-step and zeroes its translation as its base step; from stays a
 * no-op.
 */
package com.torvovel.lwp.timeofday.preset;

import android.view.View;

import com.torvovel.lwp.timeofday.effect.SlideInTransformer;
import com.torvovel.lwp.timeofday.effect.ZeroTranslationTransformer;
import com.torvovel.lwp.timeofday.transition.TransitionHolder;

public final class ShakePreset extends TransitionHolder {
    public ShakePreset(View view) {
        super(view);
        toTransformer = new SlideInTransformer();
        baseTransformer = new ZeroTranslationTransformer();
        // Loads shake_it now from the view's context so playAnimation can start it later.
        setAnimation(com.torvovel.lwp.timeofday.R.anim.shake_it);
    }
}
