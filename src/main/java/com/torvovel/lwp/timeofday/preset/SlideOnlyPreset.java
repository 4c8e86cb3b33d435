/*
 * Slides the view in as its to-step and zeroes its translation as its base step; from stays a
 * no-op.
 */
package com.torvovel.lwp.timeofday.preset;

import android.view.View;

import com.torvovel.lwp.timeofday.effect.SlideInTransformer;
import com.torvovel.lwp.timeofday.effect.ZeroTranslationTransformer;
import com.torvovel.lwp.timeofday.transition.TransitionHolder;

public final class SlideOnlyPreset extends TransitionHolder {
    public SlideOnlyPreset(View view) {
        super(view);
        baseTransformer = new ZeroTranslationTransformer();
        toTransformer = new SlideInTransformer();
    }
}
