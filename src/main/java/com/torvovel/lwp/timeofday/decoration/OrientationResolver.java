/*
 * Reports a RecyclerView's layout orientation and whether its layout is reversed.
 */
package com.torvovel.lwp.timeofday.decoration;

import android.support.v7.widget.RecyclerView;

public interface OrientationResolver {
    int getOrientation(RecyclerView rv);

    boolean getReverseLayout(RecyclerView rv);
}
