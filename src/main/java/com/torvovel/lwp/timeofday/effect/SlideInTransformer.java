/*
 * Moves the view along Y by progress times the y_offset dimension; with a 48 px offset, progress
 * 0.5 gives 24 px and 0 gives none.
 */
package com.torvovel.lwp.timeofday.effect;

import android.view.View;

import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.transition.PageTransformer;

public final class SlideInTransformer implements PageTransformer {
    @Override
    public final void transformPage(View view, float progress) {
        view.setTranslationY(progress * view.getResources().getDimensionPixelOffset(R.dimen.y_offset));
    }
}
