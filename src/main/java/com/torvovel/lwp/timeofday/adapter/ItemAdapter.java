package com.torvovel.lwp.timeofday.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Supplies, for an adapter position, the key of its item and a bound view holder for it.
 */
public interface ItemAdapter {
    long getItemKey(int position);

    RecyclerView.ViewHolder createItemViewHolder(RecyclerView parent);

    void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);
}
