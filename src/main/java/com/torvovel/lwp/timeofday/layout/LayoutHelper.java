/*
 * Bundles an orientation resolver, a layout calculator and one Rect into a single holder whose
 * fields cannot be reassigned; the public constructor always makes a fresh LayoutCalculator, and
 * the Rect is one mutable instance shared by every caller.
 */
package com.torvovel.lwp.timeofday.layout;

import android.graphics.Rect;

import com.torvovel.lwp.timeofday.decoration.OrientationResolver;
import com.torvovel.lwp.timeofday.calculation.LayoutCalculator;

public final class LayoutHelper {

    public final OrientationResolver orientationResolver;
    public final LayoutCalculator calculator;
    public final Rect rect = new Rect();

    public LayoutHelper(OrientationResolver orientationResolver) {
        this(orientationResolver, new LayoutCalculator());
    }

    private LayoutHelper(OrientationResolver orientationResolver,
                         LayoutCalculator calculator) {
        this.orientationResolver = orientationResolver;
        this.calculator = calculator;
    }
}
