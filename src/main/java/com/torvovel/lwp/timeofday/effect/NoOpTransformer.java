/*
 * Leaves the view untouched for any progress; TransitionHolder starts its from and to steps with
 * it.
 */
package com.torvovel.lwp.timeofday.effect;

import android.view.View;

import com.torvovel.lwp.timeofday.transition.PageTransformer;

public final class NoOpTransformer implements PageTransformer {
    @Override
    public final void transformPage(View view, float progress) {
    }
}
