/*
 * Puts the view back at zero Y translation whatever the progress, undoing any slide offset.
 */
package com.torvovel.lwp.timeofday.effect;

import android.view.View;

import com.torvovel.lwp.timeofday.transition.PageTransformer;

public final class ZeroTranslationTransformer implements PageTransformer {
    @Override
    public final void transformPage(View view, float progress) {
        view.setTranslationY(0.0f);
    }
}
