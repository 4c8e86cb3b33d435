package com.torvovel.lwp.timeofday.adapters;

import android.support.v7.widget.RecyclerView;

import com.torvovel.lwp.timeofday.models.HourlyItem;

import java.util.ArrayList;

/**
 * Abstract recycler view adapter backed by a list of hourly items, with stable ids.
 */
public abstract class StableIdHourlyAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
  public ArrayList<HourlyItem> items = new ArrayList<>();

  public StableIdHourlyAdapter() {
    // Set in the constructor because stable ids cannot be changed once an observer is registered.
    setHasStableIds(true);
  }

  public final HourlyItem getItem(int position) {
    return items.get(position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // The id comes from the item's hashCode, so items with equal hashes share an id.
    return getItem(position).hashCode();
  }
}
