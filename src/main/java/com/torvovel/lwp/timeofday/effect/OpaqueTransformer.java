/*
 * Resets the view to full opacity whatever the progress, clearing any alpha a fade left behind.
 */
package com.torvovel.lwp.timeofday.effect;

import android.view.View;

import com.torvovel.lwp.timeofday.transition.PageTransformer;

public final class OpaqueTransformer implements PageTransformer {
    @Override
    public final void transformPage(View view, float progress) {
        view.setAlpha(1.0f);
    }
}
