/*
 * Shows a list of DetailsModel entries in details_row views. onCreateViewHolder inflates the row,
 * DetailsViewHolder looks up its title and its three name, value and unit text fields, and
 * onBindViewHolder copies one model's fields into them. The list is kept by reference, so changes
 * to it show only after the adapter is notified.
 */
package com.torvovel.lwp.timeofday.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.models.DetailsModel;

import java.util.List;

public final class DetailsAdapter extends RecyclerView.Adapter {
    private List<DetailsModel> details;

    public DetailsAdapter(List<DetailsModel> details) {
        this.details = details;
    }

    @Override
    public final int getItemCount() {
        return details.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DetailsViewHolder holder = (DetailsViewHolder) viewHolder;
        // Position i indexes details directly, so the list must still hold at least i + 1 entries
        // when the row is bound.
        DetailsModel item = this.details.get(i);
        // A skipped triple keeps what its row showed before, so rows are not handed to other items.
        holder.setIsRecyclable(false);

        holder.title.setText(item.title);
        // A null value skips the whole first triple, including its name and unit.
        if (item.value != null) {
            holder.value1Name.setText(item.valuePrefix);
            holder.value1.setText(item.value);
            holder.value1Unit.setText(item.valueUnit);
            // A colour of 0 leaves the value's current text colour in place; 0 is also fully
            // transparent black, so that colour cannot be set this way.
            if (item.valueColor != 0)
                holder.value1.setTextColor(item.valueColor);
        }
        // Same rule as the first triple: a null windSpeed skips name, value and unit.
        if (item.windSpeed != null) {
            holder.value2Name.setText(item.windSpeedPrefix);
            holder.value2.setText(item.windSpeed);
            holder.value2Unit.setText(item.windSpeedUnit);
            if (item.windSpeedColor != 0)
                holder.value2.setTextColor(item.windSpeedColor);
        }
        // Unlike the first two, the third triple has no null check and is written on every bind,
        // and a text colour of 0 again means no change.
        holder.value3Name.setText(item.textPrefix);
        holder.value3.setText(item.text);
        holder.value3Unit.setText(item.textUnit);
        if (item.textColor != 0)
            holder.value3.setTextColor(item.textColor);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.details_row, viewGroup, false);
        return new DetailsViewHolder(view);
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter; it caches the ten text views,
     * which are looked up once per inflated row.
     */
    final class DetailsViewHolder extends RecyclerView.ViewHolder {
        private TextView title, value1Name, value1, value1Unit, value2Name, value2, value2Unit, value3Name, value3, value3Unit;

        public DetailsViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.details_title);
            this.value1Name = (TextView) view.findViewById(R.id.details_value1_name);
            this.value1 = (TextView) view.findViewById(R.id.details_value1);
            this.value1Unit = (TextView) view.findViewById(R.id.details_value1_unit);
            this.value2Name = (TextView) view.findViewById(R.id.details_value2_name);
            this.value2 = (TextView) view.findViewById(R.id.details_value2);
            this.value2Unit = (TextView) view.findViewById(R.id.details_value2_unit);
            this.value3Name = (TextView) view.findViewById(R.id.details_value3_name);
            this.value3 = (TextView) view.findViewById(R.id.details_value3);
            this.value3Unit = (TextView) view.findViewById(R.id.details_value3_unit);
        }
    }
}
