/*
 * Shows saved locations in a list where one row can be styled as active, and hands a tapped row to
 * the location activity. onBindViewHolder derives each item's selectionState, 1 for the active
 * style and 2 for the inactive one, from the activity for type 1 items and from preferences for
 * type 3 items. It then sets the row's background, title colour and icon from that state. A tap on
 * a row marks that item, styles and picks it directly and rebinds every other row; a tap on the
 * remove button opens a confirmation dialog. The static holder reaches the adapter's fragment and
 * list only through the static current field.
 */
package com.torvovel.lwp.timeofday.adapters;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.LocationActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.fragments.TimeOfDayLocationFragment;
import com.torvovel.lwp.timeofday.models.FavoriteData;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter {
    @SuppressWarnings("unused")
    private static final String TAG = FavoritesAdapter.class.getSimpleName();
    /**
     * Every constructor call sets this, so it points to the newest adapter. The static holder
     * class and its click handling use it, so rows of an older adapter would act on the newest
     * one's list and fragment.
     */
    private static FavoritesAdapter current;
    /**
     * Public and shared by reference with the caller; onClick walks and changes the items in this
     * list, so its order must match the adapter positions.
     */
    public List<FavoriteData> favorites;
    private TimeOfDayLocationFragment fragment;

    public FavoritesAdapter(TimeOfDayLocationFragment fragment, List<FavoriteData> favorites) {
        this.fragment = fragment;
        current = this;
        this.favorites = favorites;
    }

    /**
     * Each of the four icon builders loads a white icon resource, wraps it for DrawableCompat
     * tinting and tints it: the location icon grey or accent-coloured, and the favourite icon grey
     * or red.
     */
    private Drawable buildInactiveLocationIcon() {
        Drawable locationIcon = this.fragment.getResources().getDrawable(R.drawable.ic_my_location_white_24dp);
        locationIcon = DrawableCompat.wrap(locationIcon);
        DrawableCompat.setTint(locationIcon, this.fragment.getResources().getColor(R.color.sub_header_light));
        return locationIcon;
    }

    private Drawable buildActiveLocationIcon() {
        Drawable locationIcon = this.fragment.getResources().getDrawable(R.drawable.ic_my_location_white_24dp);
        locationIcon = DrawableCompat.wrap(locationIcon);
        DrawableCompat.setTint(locationIcon, this.fragment.getResources().getColor(R.color.app_colorAccent));
        return locationIcon;
    }

    private Drawable buildInactiveFavoriteIcon() {
        Drawable locationIcon = this.fragment.getResources().getDrawable(R.drawable.ic_favorite_white_24dp);
        locationIcon = DrawableCompat.wrap(locationIcon);
        DrawableCompat.setTint(locationIcon, this.fragment.getResources().getColor(R.color.sub_header_light));
        return locationIcon;
    }

    private Drawable buildActiveFavoriteIcon() {
        Drawable locationIcon = this.fragment.getResources().getDrawable(R.drawable.ic_favorite_white_24dp);
        locationIcon = DrawableCompat.wrap(locationIcon);
        DrawableCompat.setTint(locationIcon, this.fragment.getResources().getColor(R.color.red_500));
        return locationIcon;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return this.favorites.size();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FavoriteViewHolder holder = (FavoriteViewHolder) viewHolder;

        // The item is taken by the bound position, and the rest of this method writes into it, so
        // binding also changes the model.
        FavoriteData item = this.favorites.get(i);

        int favoriteId = App.preferences.getInt(this.fragment.getContext().getString(R.string.prefs_current_picked_favorite_location_id_key), 0);
        String favoriteName = App.preferences.getString(this.fragment.getContext().getString(R.string.prefs_current_picked_favorite_location_name_key), "");
        String favoriteLatitude = App.preferences.getString(this.fragment.getContext().getString(R.string.prefs_current_picked_favorite_location_latitude_key), "");
        String favoriteLongitude = App.preferences.getString(this.fragment.getContext().getString(R.string.prefs_current_picked_favorite_location_longitude_key), "");

        // Set the title
        holder.titleView.setText(item.name);
        // Set the tag for the remove button
        holder.removeButton.setTag(item.name);

        // Type 1 follows whether the activity reports the current location as picked; this
        // overwrites, on every bind, any value stored by an earlier tap.
        if (item.type == 1) {

            if (this.fragment.mActivity.isCurrentLocationPicked()) {
                item.selectionState = 1;
            } else {
                item.selectionState = 2;
            }

        } else if (item.type == 3) {

            // A type 3 item is active only when the favourite-position preference is true and its
            // id equals the stored picked id; if no id is stored, the default of -1 is compared.
            int pickedId = App.preferences.getInt(this.fragment.getString(R.string.prefs_current_picked_favorite_location_id_key), -1);
            LocationActivity activity = this.fragment.mActivity;
            if (App.preferences.getBoolean(activity.getString(R.string.prefs_position_favorite_key), false)) {
                if (item.id == pickedId) {
                    item.selectionState = 1;
                } else {
                    item.selectionState = 2;
                }
            } else {
                item.selectionState = 2;
            }
        }

        // Items of any type other than 1 or 3 keep whatever selectionState they already had, and
        // their icon is left unchanged on either branch.
        if (item.selectionState == 1) {
            holder.itemView.setBackgroundColor(current.fragment.getResources().getColor(R.color.grey_100));
            holder.titleView.setTextColor(current.fragment.getResources().getColor(R.color.app_colorPrimary));

            if (item.type == 1) {
                holder.iconView.setImageDrawable(current.buildActiveLocationIcon());
            } else if (item.type == 3) {
                holder.iconView.setImageDrawable(current.buildActiveFavoriteIcon());
            }
        } else {
            holder.itemView.setBackgroundColor(current.fragment.getResources().getColor(R.color.transparent));
            holder.titleView.setTextColor(current.fragment.getResources().getColor(R.color.sub_header_light));

            if (item.type == 1) {
                holder.iconView.setImageDrawable(current.buildInactiveLocationIcon());
            } else if (item.type == 3) {
                holder.iconView.setImageDrawable(current.buildInactiveFavoriteIcon());
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View row = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.locations_favorites_row, parent, false);

        return new FavoriteViewHolder(row);
    }

    /**
     * Static nested class, so it has no link to an adapter instance and uses the static current
     * for the fragment, the list and the icon builders. The content area and the remove button
     * both report to the same onClick.
     */
    public static final class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private AppCompatImageButton removeButton;
        private AppCompatImageView iconView;
        private LinearLayout contentHolder;

        public FavoriteViewHolder(View itemView) {
            super(itemView);

            this.contentHolder = (LinearLayout) itemView.findViewById(R.id.main_content_holder);
            this.titleView = (TextView) itemView.findViewById(R.id.favorite_title);
            this.removeButton = (AppCompatImageButton) itemView.findViewById(R.id.btn_remove);
            this.iconView = (AppCompatImageView) itemView.findViewById(R.id.image_fav_icon);

            this.contentHolder.setOnClickListener(this);
            this.removeButton.setOnClickListener(this);
        }

        /**
         * Applies the same styling as onBindViewHolder straight to this holder's views, without a
         * rebind. Only the active branch calls pickLocation, passing the item's type, id, name and
         * coordinates.
         */
        private void bindSelection(FavoriteData item) {
            if (item.selectionState == 1) {
                itemView.setBackgroundColor(current.fragment.getResources().getColor(R.color.grey_100));
                titleView.setTextColor(current.fragment.getResources().getColor(R.color.app_colorPrimary));

                if (item.type == 1) {
                    iconView.setImageDrawable(current.buildActiveLocationIcon());
                } else if (item.type == 3) {
                    iconView.setImageDrawable(current.buildActiveFavoriteIcon());
                }

                current.fragment.mActivity.pickLocation(item.type, item.id, item.name, item.latitude, item.longitude);

            } else {
                itemView.setBackgroundColor(current.fragment.getResources().getColor(R.color.transparent));
                titleView.setTextColor(current.fragment.getResources().getColor(R.color.sub_header_light));

                if (item.type == 1) {
                    iconView.setImageDrawable(current.buildInactiveLocationIcon());
                } else if (item.type == 3) {
                    iconView.setImageDrawable(current.buildInactiveFavoriteIcon());
                }
            }
        }

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                // The tapped position gets state 1 and every other item gets 2, so pickLocation
                // runs only for the tapped item; the other rows are bound again on their own views.
                // While an update is pending, getAdapterPosition is -1 and no item is picked.
                case R.id.main_content_holder:
                    // Loop through all items
                    for (int i = 0; i < current.favorites.size(); i++) {
                        // getAdapterPosition is read on every pass and compared against list
                        // indexes, so the list must not change while this loop runs.
                        if (i == this.getAdapterPosition()) {
                            current.favorites.get(i).selectionState = 1;
                            bindSelection(current.favorites.get(i));
                        } else {
                            current.favorites.get(i).selectionState = 2;
                            // notifyItemChanged leads to onBindViewHolder for that row, which
                            // recomputes selectionState for type 1 and 3 items. What those rows
                            // show therefore comes from the activity and preferences, not from the
                            // 2 set here.
                            current.notifyItemChanged(i);
                        }
                    }
                    break;
                case R.id.btn_remove:
                    // Ask for confirmation before removing the location
                    TimeOfDayLocationFragment locationFragment = current.fragment;
                    // The tag is the item name set at bind time, so the dialog gets the row's
                    // name, not its position.
                    String locationName = v.getTag().toString();
                    DialogFragment dialog = new TimeOfDayLocationFragment.RemoveLocationDialog();
                    Bundle bundle = new Bundle();
                    // The name travels in the dialog's arguments under this key, and the dialog is
                    // shown through the fragment's fragment manager with the tag location_dialog.
                    bundle.putString("location-name-key", locationName);
                    dialog.setArguments(bundle);
                    dialog.show(locationFragment.getFragmentManager(), "location_dialog");
                    break;
            }
        }
    }
}
