package com.torvovel.lwp.timeofday.calculation;

/**
 * The layout calculator that each LayoutHelper owns.
 */
public final class LayoutCalculator {
}
