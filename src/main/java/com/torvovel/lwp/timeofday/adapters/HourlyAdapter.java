package com.torvovel.lwp.timeofday.adapters;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.WeatherItemActivity;
import com.torvovel.lwp.timeofday.fragments.WeatherFragment;
import com.torvovel.lwp.timeofday.models.HourlyItem;
import com.torvovel.lwp.timeofday.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal hourly strip. Each row shows time, icon, temperature with unit and precipitation,
 * plus a date label on the first hour of each date.
 */
public class HourlyAdapter extends RecyclerView.Adapter {
    @SuppressWarnings("unused")
    private static final String TAG = HourlyAdapter.class.getSimpleName();
    List<String> labels = new ArrayList<>();
    /**
     * Key of the item bound most recently. Bind order follows scrolling, not list order.
     */
    String lastKey = "";
    private WeatherFragment fragment;
    private List<HourlyItem> items;
    /**
     * Both colour arrays are indexed by HourlyItem.dayIndex.
     */
    private final int[] backgroundColors;
    private final int[] filterColors;

    public HourlyAdapter(WeatherFragment fragment, List<HourlyItem> items, int[] backgroundColors, int[] filterColors) {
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
        HourlyViewHolder holder = (HourlyViewHolder) viewHolder;
        HourlyItem item = items.get(holder.getAdapterPosition());

        // The date line is coloured in both branches. The label is hidden with INVISIBLE rather
        // than GONE, so it keeps its space in the layout either way.
        if (item.startsNewDate) {
            // This is the start of a new date. Draw date line.
            holder.dateLine.setBackgroundColor(backgroundColors[item.dayIndex]);
            // Title in header
            String title = item.dateTitle.substring(0, 1).toUpperCase() + item.dateTitle.substring(1).toLowerCase();
            // Capitalised just above, e.g. "TUESDAY" becomes "Tuesday". An empty dateTitle throws
            // StringIndexOutOfBoundsException.
            holder.dateLabel.setText(title);
            holder.dateLabel.setVisibility(View.VISIBLE);
        } else {
            holder.dateLine.setBackgroundColor(backgroundColors[item.dayIndex]);
            holder.dateLabel.setVisibility(View.INVISIBLE);
        }

        holder.rowLayout.setVisibility(View.VISIBLE);
        // Time
        holder.timeView.setText(item.time);
        Drawable row_background = this.fragment.getResources().getDrawable(R.drawable.item_background);
        row_background.setColorFilter(this.filterColors[item.dayIndex], PorterDuff.Mode.MULTIPLY);
        holder.rowView.setBackground(row_background);
        // Icon
        Drawable icon = WeatherUtils.getWeatherIcon(this.fragment.getActivity(), item.iconCode);
        holder.iconView.setImageDrawable(icon);
        // Units
        boolean metrics = App.preferences.getString(App.getContext().getResources().getString(R.string.prefs_temperature_unit_key), "1").equals("1");
        // A stored unit value of "1" selects Celsius, and "1" is also the default when unset. Any
        // other value selects Fahrenheit.
        String units = metrics ? this.fragment.getString(R.string.WEATHER_units_celsius) : this.fragment.getString(R.string.WEATHER_units_fahrenheit);
        // Temperature
        holder.temperatureView.setText(item.temperature);
        holder.temperatureUnitView.setText(units);
        // Precipitation

        if (!item.precipitation.equals("")) {
            // Non-empty precipitation is shown as given. An empty string shows "0" instead, and
            // the precipitation icon appears in both cases.
            holder.precipitationView.setText(item.precipitation);
            holder.precipitationView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, null, null, null);
        } else {
            holder.precipitationView.setText("0");
            holder.precipitationView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, null, null, null);
        }

        // The tag is the item's own index, not the adapter position. onClick parses it back to a
        // long.
        holder.rowLayout.setTag(item.index);

        this.lastKey = item.key;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View row = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.hourly_row_horizontal, parent, false);

        return new HourlyViewHolder(row);
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public final class HourlyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout rowLayout, rowView, dateLine;
        private TextView dateLabel, timeView, temperatureView, temperatureUnitView, precipitationView;
        private ImageView iconView;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            this.rowLayout = (LinearLayout) itemView.findViewById(R.id.hourly_row_layout);
            this.rowView = (LinearLayout) itemView.findViewById(R.id.row_view);
            this.dateLine = (LinearLayout) itemView.findViewById(R.id.dateTimeLine);
            this.dateLabel = (TextView) itemView.findViewById(R.id.dateTimeLineTextView);
            this.timeView = (TextView) itemView.findViewById(R.id.hourly_row_time);
            this.iconView = (ImageView) itemView.findViewById(R.id.hourly_row_icon);
            this.temperatureView = (TextView) itemView.findViewById(R.id.hourly_row_temperature);
            this.temperatureUnitView = (TextView) itemView.findViewById(R.id.hourly_row_temperature_unit);
            this.precipitationView = (TextView) itemView.findViewById(R.id.hourly_row_precipitation);
            rowLayout.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // toString and then parseLong, so the tag must be an integral value. It is sent as a
            // long extra, so the details screen must read it with getLongExtra.
            long index = Long.parseLong(v.getTag().toString());
            HourlyAdapter.this.fragment.weatherData.detailsOpened = true;
            // Open the details screen for the clicked hour
            WeatherFragment weatherFragment = HourlyAdapter.this.fragment;
            Intent intent = new Intent(weatherFragment.getActivity(), WeatherItemActivity.class);
            // ClassCastException unless the forecast object implements Parcelable.
            intent.putExtra("forecast-item-key", (Parcelable) weatherFragment.weatherData.forecast);
            intent.putExtra("weather-item-index-key", index);
            weatherFragment.weatherData.detailsOpened = true;
            weatherFragment.startActivity(intent);
        }
    }
}
