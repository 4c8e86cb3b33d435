/*
 * Drives a RecyclerView of navigation-drawer rows built from a NavMenuItem list, where each row is
 * either a section title or a location entry. During binding, a row's selected flag is recomputed:
 * type 1 rows follow the activity's geolocation mode, and type 3 rows follow favourites mode plus
 * the favourite id stored in preferences. The row is then painted with selected or inactive
 * colours and icons. A click marks only that row selected and repaints it through bindState, which
 * closes the drawer and calls showLocation. Every other row is cleared and rebound through
 * notifyItemChanged. Holders reach the adapter only through the static instance field, so clicks
 * act on the most recently constructed adapter.
 */
package com.torvovel.lwp.timeofday.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.MainActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.models.NavMenuItem;

import java.util.List;

public class NavLocationAdapter extends RecyclerView.Adapter {

  /**
   * Each constructor call overwrites this field. LocationViewHolder is a static nested class and
   * uses this field to reach the activity, the item list and the icon helpers.
   */
  private static NavLocationAdapter instance;
  private static final String TAG = NavLocationAdapter.class.getSimpleName();
  private static int backgroundColorRes = R.color.app_background_material_light;
  private static int accentColorRes = R.color.app_colorAccent;
  private MainActivity activity;
  private List<NavMenuItem> items;

  /**
   * Passing null returns null unchanged. Otherwise the drawable is tinted sub_header_light and the
   * wrapped result is returned; unselected rows use this for their own icon.
   */
  private Drawable tintInactive(Drawable drawable){
    if(drawable != null){
      DrawableCompat.setTint(drawable, activity.getResources().getColor(R.color.sub_header_light));
      drawable = DrawableCompat.wrap(drawable);
    }
    return drawable;
  }

  /**
   * Each call loads and tints the my-location drawable anew. It fills the right-hand icon of an
   * unselected type 1 row.
   */
  private Drawable inactiveLocationIcon(){
    Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(R.drawable.ic_my_location_white_24dp));
    DrawableCompat.setTint(drawable, activity.getResources().getColor(R.color.sub_header_light));
    return drawable;
  }

  /**
   * Same as tintInactive but with app_colorPrimary, for the left icon of a selected row.
   */
  private Drawable tintSelected(Drawable drawable){
    if(drawable != null){
      DrawableCompat.setTint(drawable, activity.getResources().getColor(R.color.app_colorPrimary));
      drawable = DrawableCompat.wrap(drawable);
    }
    return drawable;
  }

  /**
   * Uses the accent colour rather than primary, for the right-hand icon of a selected type 1 row.
   */
  private Drawable selectedLocationIcon(){
    Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(R.drawable.ic_my_location_white_24dp));
    DrawableCompat.setTint(drawable, activity.getResources().getColor(R.color.app_colorAccent));
    return drawable;
  }

  /**
   * Shown on the right of unselected type 3 rows.
   */
  private Drawable inactiveFavoriteIcon(){
    Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(R.drawable.ic_favorite_white_24dp));
    DrawableCompat.setTint(drawable, activity.getResources().getColor(R.color.sub_header_light));
    return drawable;
  }

  private Drawable selectedFavoriteIcon(){
    Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(R.drawable.ic_favorite_white_24dp));
    DrawableCompat.setTint(drawable, activity.getResources().getColor(R.color.app_colorAccent));
    return drawable;
  }

  /**
   * The list is held by reference, so the selected flags written in onBindViewHolder and onClick
   * change the caller's NavMenuItem objects.
   */
  public NavLocationAdapter(MainActivity activity, List<NavMenuItem> items) {
    this.activity = activity;
    this.items = items;
    instance = this;
  }

  @Override
  public int getItemCount() {
    // Title rows count as items here, so positions index the whole list, titles included.
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever creates LocationViewHolder.
    LocationViewHolder vh = (LocationViewHolder) holder;
    NavMenuItem item = items.get(position);
    // A title row only toggles visibility and writes none of the entry's fields or views.
    if(item.isTitle){
      vh.titleRow.setVisibility(View.VISIBLE);
      vh.rowItem.setVisibility(View.GONE);
    }else {
      vh.titleRow.setVisibility(View.GONE);
      vh.rowItem.setVisibility(View.VISIBLE);
      vh.locationId = item.locationId;
      vh.title = item.title;
      vh.type = item.type;
      vh.itemView.setTag(vh.getAdapterPosition());
      // type decides the row type. For type 1, selection follows the activity's
      // current-location state. For type 3, the row is selected only when favourites mode is
      // active and its position equals the stored favourite id. Other types keep item.selected as
      // it was.
      if (item.type == 1) {
        item.selected = activity.isGeoLocationMode();
      } else if (item.type == 3) {
        // The default is -1 when no favourite is stored. For example, with 7 stored and favourites
        // mode on, only the type 3 row whose locationId is 7 is selected.
        int currPositionId = App.preferences.getInt(activity.getString(R.string.prefs_current_picked_favorite_location_id_key), -1);
        item.selected = activity.isFavoriteLocationMode() && item.locationId == currPositionId;
      }
      // The holder keeps the icon so that bindState can re-tint it on click without reading the
      // item again.
      vh.icon = item.icon;
      // Both branches write text and colour for the same views, so a recycled holder does not keep
      // colours from the row it showed before.
      if (item.selected) {
        vh.selected = true;
        if (item.icon != null) vh.locationIconView.setImageDrawable(tintSelected(item.icon));
        vh.rowItem.setBackgroundColor(activity.getResources().getColor(R.color.grey_100));
        vh.titleView.setText(item.title);
        vh.titleView.setTextColor(activity.getResources().getColor(R.color.app_colorPrimary));
        vh.tempView.setText(item.subtitle);
        vh.tempView.setTextColor(activity.getResources().getColor(R.color.app_colorPrimary));
        vh.tempSpaceView.setTextColor(instance.activity.getResources().getColor(R.color.app_colorPrimary));
        vh.conditionView.setText(item.description);
        vh.conditionView.setTextColor(activity.getResources().getColor(R.color.app_colorPrimary));
        if (item.type == 1) {
          vh.favoriteIconView.setImageDrawable(selectedLocationIcon());
        } else if (item.type == 3) {
          vh.favoriteIconView.setImageDrawable(selectedFavoriteIcon());
        }
      } else {
        vh.selected = false;
        if (item.icon != null) vh.locationIconView.setImageDrawable(tintInactive(item.icon));
        vh.rowItem.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        vh.titleView.setText(item.title);
        vh.titleView.setTextColor(activity.getResources().getColor(R.color.sub_header_light));
        vh.tempView.setText(item.subtitle);
        vh.tempView.setTextColor(activity.getResources().getColor(R.color.sub_header_light));
        vh.tempSpaceView.setTextColor(instance.activity.getResources().getColor(R.color.sub_header_light));
        vh.conditionView.setText(item.description);
        vh.conditionView.setTextColor(activity.getResources().getColor(R.color.sub_header_light));
        if (item.type == 1) {
          vh.favoriteIconView.setImageDrawable(inactiveLocationIcon());
        } else if (item.type == 3) {
          vh.favoriteIconView.setImageDrawable(inactiveFavoriteIcon());
        }
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the row view itself.
    View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.nav_menu_location_row, parent, false);
    return new LocationViewHolder(v);
  }

  /**
   * Caches the row's child views and the bound item's data. The whole row view is its click
   * target.
   */
  public static final class LocationViewHolder extends RecyclerView.ViewHolder
          implements View.OnClickListener {

    private LinearLayout rowItem;
    private LinearLayout titleRow;
    private TextView titleView;
    private TextView tempView;
    private TextView tempSpaceView;
    private TextView conditionView;
    private ImageView locationIconView;
    private ImageView favoriteIconView;
    private Drawable icon;
    private int locationId;
    private String title;
    private int type;
    private boolean selected;

    public LocationViewHolder(View view) {
      super(view);
      // Views are looked up once per holder, not once per bind.
      rowItem = (LinearLayout) view.findViewById(R.id.location_row_item);
      titleRow = (LinearLayout) view.findViewById(R.id.location_row_title);
      titleView = (TextView) view.findViewById(R.id.location_title_text_view);
      tempView = (TextView) view.findViewById(R.id.location_info_temp_text_view);
      tempSpaceView = (TextView) view.findViewById(R.id.location_info_temp_space_text_view);
      conditionView = (TextView) view.findViewById(R.id.location_info_condition_text_view);
      locationIconView = (ImageView) view.findViewById(R.id.location_icon);
      favoriteIconView = (ImageView) view.findViewById(R.id.favorite_image_view);
      view.setOnClickListener(this);
    }

    /**
     * Repaints this holder's views to match item.selected. The selected branch also closes the
     * drawer and calls showLocation with the item's type, location id, title, latitude and
     * longitude.
     */
    private void bindState(NavMenuItem item){
      if (item.selected) {
        rowItem.setBackgroundColor(instance.activity.getResources().getColor(R.color.grey_100));
        titleView.setTextColor(instance.activity.getResources().getColor(R.color.app_colorPrimary));
        tempView.setTextColor(instance.activity.getResources().getColor(R.color.app_colorPrimary));
        tempSpaceView.setTextColor(instance.activity.getResources().getColor(R.color.app_colorPrimary));
        conditionView.setTextColor(instance.activity.getResources().getColor(R.color.app_colorPrimary));
        // This uses the icon field set in onBindViewHolder; if that was null, tintSelected returns
        // null and the image is cleared.
        locationIconView.setImageDrawable(instance.tintSelected(icon));
        if (item.type == 1) {
          favoriteIconView.setImageDrawable(instance.selectedLocationIcon());
        } else if (item.type == 3) {
          favoriteIconView.setImageDrawable(instance.selectedFavoriteIcon());
        }
        // The drawer is closed before showLocation is given the selected item's type, id, title
        // and coordinates.
        instance.activity.drawerLayout.closeDrawer(Gravity.START);
        instance.activity.showLocation(item.type, item.locationId, item.title,
                item.latitude, item.longitude);
      }else {
        rowItem.setBackgroundColor(instance.activity.getResources().getColor(R.color.transparent));
        titleView.setTextColor(instance.activity.getResources().getColor(R.color.sub_header_light));
        tempView.setTextColor(instance.activity.getResources().getColor(R.color.sub_header_light));
        tempSpaceView.setTextColor(instance.activity.getResources().getColor(R.color.sub_header_light));
        conditionView.setTextColor(instance.activity.getResources().getColor(R.color.sub_header_light));
        locationIconView.setImageDrawable(instance.tintInactive(icon));
        if (item.type == 1) {
          favoriteIconView.setImageDrawable(instance.inactiveLocationIcon());
        } else if (item.type == 3) {
          favoriteIconView.setImageDrawable(instance.inactiveFavoriteIcon());
        }
      }
    }

    /**
     * Marks only the clicked position as selected and clears every other item, so showLocation
     * runs at most once per click; the other rows are bound again on their own views. If the
     * holder has no adapter position (-1), every item is cleared and showLocation is not called.
     */
    @Override
    public final void onClick(View view) {
      for (int i = 0; i < instance.items.size(); i++) {
        if (i == getAdapterPosition()) {
          // The clicked row is repainted directly rather than through notifyItemChanged, so
          // bindState runs and triggers showLocation. A later rebind of a type 1 or type 3 row
          // replaces this flag with the value derived from the activity's modes and preferences.
          // For example, with four items and position 2 clicked, items 0, 1 and 3 are cleared and
          // rebound, and item 2 is painted selected once.
          instance.items.get(i).selected = true;
          bindState(instance.items.get(i));
        }else {
          instance.items.get(i).selected = false;
          // Only the flag is reset here; the row's colours change when RecyclerView rebinds it
          // through onBindViewHolder.
          instance.notifyItemChanged(i);
        }
      }
    }
  }
}
