/*
 * Answers OrientationResolver queries by casting the RecyclerView's layout manager to
 * LinearLayoutManager and reading its orientation or its reverse-layout flag.
 */
package com.torvovel.lwp.timeofday.decoration;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public final class LinearOrientationResolver implements OrientationResolver {
    @Override
    public final int getOrientation(RecyclerView rv) {
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        checkLinearLayout(layoutManager);
        return ((LinearLayoutManager) layoutManager).getOrientation();
    }

    @Override
    public final boolean getReverseLayout(RecyclerView rv) {
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        checkLinearLayout(layoutManager);
        return ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    /**
     * Throws IllegalStateException for any other layout manager, including null when none is set,
     * because instanceof is false for null.
     */
    private static void checkLinearLayout(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
