/*
 * Mirrors the slide-in: translation is (1 - progress) times y_offset, so with 48 px, progress 0.25
 * gives 36 px and 1 gives none.
 */
package com.torvovel.lwp.timeofday.effect;

import android.view.View;

import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.transition.PageTransformer;

public final class SlideOutTransformer implements PageTransformer {
    @Override
    public final void transformPage(View view, float progress) {
        view.setTranslationY((1.0f - progress) * view.getResources().getDimensionPixelOffset(R.dimen.y_offset));
    }
}
