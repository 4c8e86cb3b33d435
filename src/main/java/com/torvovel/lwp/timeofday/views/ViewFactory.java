package com.torvovel.lwp.timeofday.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Produces the view for one adapter position, given the RecyclerView that holds it.
 */
public interface ViewFactory {

    /**
     * This method returns a view that represents the data at the adapter for a given
     * (@param adapterPosition).
     */
    View createView(RecyclerView parent, int adapterPosition);
}
