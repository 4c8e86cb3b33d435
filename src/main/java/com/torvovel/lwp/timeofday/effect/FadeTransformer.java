/*
 * Fades a view out as progress grows: alpha is 1 minus progress, so 0 is opaque and 1 invisible.
 */
package com.torvovel.lwp.timeofday.effect;

import android.view.View;

import com.torvovel.lwp.timeofday.transition.PageTransformer;

public final class FadeTransformer implements PageTransformer {
    @Override
    public final void transformPage(View view, float progress) {
        view.setAlpha(1.0f - progress);
    }
}
