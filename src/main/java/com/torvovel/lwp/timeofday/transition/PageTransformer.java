/*
 * Sets properties of a view from a progress value; each effect class implements it.
 */
package com.torvovel.lwp.timeofday.transition;

import android.view.View;

public interface PageTransformer {
    void transformPage(View view, float progress);
}
