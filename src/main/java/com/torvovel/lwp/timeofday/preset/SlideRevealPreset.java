/*
 * Slides the view out as its from-step and in as its to-step, with zero translation as its base
 * step.
 */
package com.torvovel.lwp.timeofday.preset;

import android.view.View;

import com.torvovel.lwp.timeofday.effect.SlideInTransformer;
import com.torvovel.lwp.timeofday.effect.SlideOutTransformer;
import com.torvovel.lwp.timeofday.effect.ZeroTranslationTransformer;
import com.torvovel.lwp.timeofday.transition.TransitionHolder;

public final class SlideRevealPreset extends TransitionHolder {
    public SlideRevealPreset(View view) {
        super(view);
        // The same three transformers as SlideInOutPreset, all working on Y translation.
        fromTransformer = new SlideOutTransformer();
        baseTransformer = new ZeroTranslationTransformer();
        toTransformer = new SlideInTransformer();
    }
}
