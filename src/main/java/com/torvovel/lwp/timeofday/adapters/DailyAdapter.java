package com.torvovel.lwp.timeofday.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.fragments.WeatherFragment;
import com.torvovel.lwp.timeofday.models.DailyItem;

import java.util.List;

/**
 * One row per DailyItem: coloured header, tinted content background, icon, whole-degree
 * temperatures and optional precipitation.
 */
public class DailyAdapter extends RecyclerView.Adapter {
    @SuppressWarnings("unused")
    private static final String TAG = DailyAdapter.class.getSimpleName();
    private final List<DailyItem> items;
    private final WeatherFragment fragment;
    /**
     * Both colour arrays are indexed by DailyItem.colorIndex, so each must be longer than any
     * colorIndex in the list.
     */
    private final int[] backgroundColors;
    private final int[] filterColors;

    public DailyAdapter(WeatherFragment fragment, List<DailyItem> items, int[] backgroundColors, int[] filterColors) {
        this.fragment = fragment;
        this.items = items;
        this.backgroundColors = backgroundColors;
        this.filterColors = filterColors;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Get element from your dataset at this position and replace the contents of the view
        // with that element
        DailyViewHolder holder = (DailyViewHolder) viewHolder;
        // The given position, unlike getAdapterPosition, holds while an adapter update is pending.
        DailyItem item = items.get(position);

        holder.headerHolder.setBackgroundColor(backgroundColors[item.colorIndex]);
        Drawable row_background = this.fragment.getResources().getDrawable(R.drawable.item_background);
        // MULTIPLY multiplies each pixel of the row background by the item's filter colour, so a
        // white background takes that colour exactly.
        row_background.setColorFilter(this.filterColors[item.colorIndex], PorterDuff.Mode.MULTIPLY);
        holder.contentHolder.setBackground(row_background);

        // Title in header
        String title = item.title.substring(0, 1).toUpperCase() + item.title.substring(1).toLowerCase();
        // The title was capitalised just above, e.g. "MONDAY" becomes "Monday". An empty title
        // throws StringIndexOutOfBoundsException in substring.
        holder.dayTitle.setText(title);
        // Icon
        holder.temperatureIcon.setImageDrawable(item.icon);
        // High temperature
        int temp_hi = (int) Float.parseFloat(item.high);
        // Low temperature
        int temp_low = (int) Float.parseFloat(item.low);
        // Temperatures arrive as strings, are parsed as float and cast to int, which truncates
        // toward zero: "21.7" shows 21 and "-3.6" shows -3. A non-numeric string throws
        // NumberFormatException.
        String high_temperature = String.valueOf(temp_hi);
        String low_temperature = String.valueOf(temp_low);
        holder.highTemperature.setText(high_temperature);
        holder.lowTemperature.setText(low_temperature);

        // Both branches set the text and the drawable because holders are reused. An empty
        // precipitation string clears both.
        if (!item.precipitation.equals("")) {
            holder.precipitation.setText(item.precipitation);
            holder.precipitation.setCompoundDrawablesRelativeWithIntrinsicBounds(item.precipitationIcon, null, null, null);
        } else {
            holder.precipitation.setText("");
            holder.precipitation.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View row = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.daily_row, parent, false);

        return new DailyViewHolder(row);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static final class DailyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout headerHolder, contentHolder;
        private TextView dayTitle, highTemperature, lowTemperature, precipitation;
        private ImageView temperatureIcon;

        public DailyViewHolder(View itemView) {
            super(itemView);
            this.headerHolder = (LinearLayout) itemView.findViewById(R.id.header_holder);
            this.contentHolder = (LinearLayout) itemView.findViewById(R.id.content_holder);
            this.dayTitle = (TextView) itemView.findViewById(R.id.day_header_title);
            this.temperatureIcon = (ImageView) itemView.findViewById(R.id.tenday_temperature_icon);
            this.highTemperature = (TextView) itemView.findViewById(R.id.tenday_high_temperature);
            this.lowTemperature = (TextView) itemView.findViewById(R.id.tenday_low_temperature);
            this.precipitation = (TextView) itemView.findViewById(R.id.tenday_precipitation);
        }
    }
}
