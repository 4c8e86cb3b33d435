/*
 * Fills a RecyclerView with the rows of a widget settings screen, binding each SettingsItem to one
 * inflated settings_category layout by its numeric type and id. Rows with id 16, 17 and 19 get
 * inflated sub-items: three color swatches that open a ColorDialog, or two-option radio groups.
 * The row with id 18 starts LocationActivity. Every choice is written to one shared preferences
 * file through a single editor, and the swatches are redrawn from the stored values after each
 * confirmed color pick. The adapter keeps the swatch and radio-group views from the latest bind in
 * its fields, so the click and check listeners work on those views.
 */
package com.torvovel.lwp.timeofday.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.LocationActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.models.SettingsItem;
import com.torvovel.lwp.timeofday.views2.ColorDialog;
import com.torvovel.lwp.timeofday.widgets.WidgetConfigure;

import java.util.List;

/**
 * Only one view type exists: onCreateViewHolder ignores viewType, so every row inflates the same
 * layout, and onBindViewHolder shows or hides its parts by item type.
 */
@SuppressWarnings({"WeakerAccess", "UnusedParameters"})
public class SettingsAdapter extends RecyclerView.Adapter {

	private static final String TAG = SettingsAdapter.class.getSimpleName();

	// Rows in display order, kept by reference as passed in; getItemCount and every bind read this
	// same list.
	private List<SettingsItem> items;

	// The activity whose list this adapter fills; its dialogs and listeners use it.
	WidgetConfigure widgetConfigure;

	private final SharedPreferences prefs;
	// One editor serves every write in this adapter, and each apply() commits all values put since
	// the previous apply.
	final SharedPreferences.Editor editor;

	// Holds the child views of one settings_category row, so a bind doesn't have to look them up
	// again.
	public static final class CategoryViewHolder extends RecyclerView.ViewHolder {

		private final LinearLayout mainHolder;
		private final LinearLayout subCategoryHolder;
		private final LinearLayout widgetFrame;
		private final TextView headerText;
		private final RelativeLayout categoryHolder;
		private final TextView categoryTitle;
		private final TextView categorySummary;
		private final ImageView categoryIcon;
		private final AppCompatSpinner categorySpinner;
		private final CheckBox categoryCheckbox;
		private final View bottomLine;

		public CategoryViewHolder(View view) {
			super(view);
			mainHolder = (LinearLayout) view.findViewById(R.id.main_holder);
			subCategoryHolder = (LinearLayout) view.findViewById(R.id.subCategoryHolder);
			widgetFrame = (LinearLayout) view.findViewById(R.id.widget_frame);
			headerText = (TextView) view.findViewById(R.id.headerText);
			categoryHolder = (RelativeLayout) view.findViewById(R.id.categoryHolder);
			categoryTitle = (TextView) view.findViewById(R.id.categoryTitle);
			categorySummary = (TextView) view.findViewById(R.id.categorySummary);
			categoryIcon = (ImageView) view.findViewById(R.id.categoryIcon);
			categorySpinner = (AppCompatSpinner) view.findViewById(R.id.category_spinner);
			categoryCheckbox = (CheckBox) view.findViewById(R.id.category_checkbox);
			bottomLine = view.findViewById(R.id.bottom_line);
		}
	}

	// The configure activity is the Context for the preferences, for inflating sub-items, for the
	// dialogs' fragment manager and for starting LocationActivity.
	public SettingsAdapter(WidgetConfigure configure, List<SettingsItem> items) {
		widgetConfigure = configure;
		this.items = items;
		// The name follows the <package>_preferences pattern of Android's default preferences
		// file, so under package com.torvovel.lwp.timeofday these values land in that file.
		prefs = configure.getSharedPreferences(
				"com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);
		editor = prefs.edit();
		backgroundArgb = prefs.getInt("color_background_argb", backgroundArgb);
		textArgb = prefs.getInt("color_text_argb", textArgb);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself, and parent is still
		// passed so the layout params from the XML root are kept.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_category, parent, false);
		return new CategoryViewHolder(v);
	}

	// Last picked ARGB colors
	static int iconArgb = Color.WHITE;
	// These fields are static and shared by every adapter instance for the life of the process.
	// Each new adapter reads the background and text colors from the saved preferences (while none
	// is saved they keep their value), and a confirmed color dialog changes its own.
	static int backgroundArgb = Color.WHITE;
	static int textArgb = Color.WHITE;

	// These are assigned only when the id 16 row is bound, and refreshPreviews uses all three, so
	// it can run only after that bind.
	private ImageView iconPreview;
	private ImageView backgroundPreview;
	private ImageView textPreview;

	// Reusable buffer for the HSV conversion of picked colors.
	float[] hsv = new float[3];

	// Groups from the latest bind of their rows; radioCheckedListener finds which preference a
	// change belongs to by comparing the group against these fields.
	private RadioGroup temperatureUnitGroup;
	private RadioGroup backgroundAlphaGroup;
	private RadioGroup nextForecastGroup;

	/**
	 * Creates a circular Drawable filled with the given ARGB color,
	 * used as swatch preview images in the settings list.
	 */
	private static Drawable createSwatchDrawable(int argb) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setStroke(2, Color.BLACK); // 2px
		// A new drawable is made on each call, and the fill takes the full ARGB value, so a picked
		// alpha below 255 shows as a see-through swatch.
		drawable.setColor(argb);
		return drawable;
	}

	/**
	 * Refresh all three preview swatches in the settings list
	 * from the stored ARGB colors.
	 */
	final void refreshPreviews() {
		// Reads the stored ARGB keys, not the static fields. With nothing saved, the background
		// swatch shows blue and the other two show white.
		iconPreview.setImageDrawable(createSwatchDrawable(prefs.getInt("color_icon_argb", Color.WHITE)));
		backgroundPreview.setImageDrawable(createSwatchDrawable(prefs.getInt("color_background_argb", Color.BLUE)));
		textPreview.setImageDrawable(createSwatchDrawable(prefs.getInt("color_text_argb", Color.WHITE)));
	}

	// Distinct codes set on each dialog's target field, one per swatch.
	private static final int TARGET_ICON = 0;
	private static final int TARGET_BACKGROUND = 1;
	private static final int TARGET_TEXT = 2;

	private View.OnClickListener subItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in onBindViewHolder picks the action. An unknown tag matches no case and
			// does nothing, and a view with no tag would throw on toString().
			switch (v.getTag().toString()) {
				case "color_icon_tag":
					ColorDialog iconDialog = new ColorDialog(widgetConfigure);
					iconDialog.target = TARGET_ICON;
					iconDialog.loadColors();
					// The dialog opens on the last confirmed opaque RGB, or on black when none is
					// saved. The stored ARGB and alpha are not passed in.
					iconDialog.selectedColor = prefs.getInt("color_icon_rgb", Color.BLACK);
					iconDialog.autoDismiss = false;
					iconDialog.outlineWidth = 2;
					iconDialog.colorListener = new ColorDialog.ColorPickListener() {
						@Override
						public void onColorPicked(boolean confirmed, int rgb, int alpha) {
							// Only a confirmed pick is saved. A cancel leaves the preferences and
							// the static colors unchanged.
							if (confirmed) {
								// The RGB goes through HSV so HSVToColor can rebuild it with the
								// chosen alpha. For example, rgb 0xFF0000 with alpha 128 gives
								// 0x80FF0000.
								Color.colorToHSV(rgb, hsv);
								iconArgb = Color.HSVToColor(alpha, hsv);
								editor.putInt("color_icon_rgb", rgb);
								editor.putInt("color_icon_argb", iconArgb);
								editor.apply();
								// Both hex strings are rewritten from the static fields whichever
								// swatch changed, so they always hold the current background and
								// text colors. %08X pads to eight uppercase hex digits, so
								// 0x80FF0000 becomes "#80FF0000".
								String bgArgbHex = String.format("#%08X", backgroundArgb);
								String cTextHex = String.format("#%08X", textArgb);
								editor.putString(widgetConfigure.getResources().getString(R.string.prefs_widget_color_background_key), bgArgbHex);
								editor.putString(widgetConfigure.getResources().getString(R.string.prefs_widget_color_text_key), cTextHex);
								editor.apply();
								// Runs after apply, which updates the in-memory preferences at
								// once, so the swatches show the new color right away.
								refreshPreviews();
							}
						}
					};
					iconDialog.show(widgetConfigure.getSupportFragmentManager(), "widget_icon");
					break;

				case "color_background_tag":
					ColorDialog bgDialog = new ColorDialog(widgetConfigure);
					bgDialog.target = TARGET_BACKGROUND;
					bgDialog.loadColors();
					bgDialog.selectedColor = prefs.getInt("color_background_rgb", Color.BLACK);
					bgDialog.autoDismiss = false;
					bgDialog.outlineWidth = 2;
					bgDialog.colorListener = new ColorDialog.ColorPickListener() {
						@Override
						public void onColorPicked(boolean confirmed, int rgb, int alpha) {
							if (confirmed) {
								Color.colorToHSV(rgb, hsv);
								backgroundArgb = Color.HSVToColor(alpha, hsv);
								editor.putInt("color_background_rgb", rgb);
								editor.putInt("color_background_argb", backgroundArgb);
								// Of the three pickers, only the background one also saves the
								// alpha on its own key.
								editor.putInt("color_background_alpha", alpha);
								editor.apply();
								String bgArgbHex = String.format("#%08X", backgroundArgb);
								String cTextHex = String.format("#%08X", textArgb);
								editor.putString(widgetConfigure.getResources().getString(R.string.prefs_widget_color_background_key), bgArgbHex);
								editor.putString(widgetConfigure.getResources().getString(R.string.prefs_widget_color_text_key), cTextHex);
								editor.apply();
								refreshPreviews();
							}
						}
					};
					bgDialog.show(widgetConfigure.getSupportFragmentManager(), "widget_background");
					break;

				case "color_text_tag":
					ColorDialog textDialog = new ColorDialog(widgetConfigure);
					textDialog.target = TARGET_TEXT;
					textDialog.loadColors();
					// Unlike the icon and background dialogs, this one starts on white when no
					// text color is saved.
					textDialog.selectedColor = prefs.getInt("color_text_rgb", Color.WHITE);
					textDialog.autoDismiss = false;
					textDialog.outlineWidth = 2;
					textDialog.colorListener = new ColorDialog.ColorPickListener() {
						@Override
						public void onColorPicked(boolean confirmed, int rgb, int alpha) {
							if (confirmed) {
								Color.colorToHSV(rgb, hsv);
								textArgb = Color.HSVToColor(alpha, hsv);
								editor.putInt("color_text_rgb", rgb);
								editor.putInt("color_text_argb", textArgb);
								editor.apply();
								String bgArgbHex = String.format("#%08X", backgroundArgb);
								String cTextHex = String.format("#%08X", textArgb);
								editor.putString(widgetConfigure.getResources().getString(R.string.prefs_widget_color_background_key), bgArgbHex);
								editor.putString(widgetConfigure.getResources().getString(R.string.prefs_widget_color_text_key), cTextHex);
								editor.apply();
								refreshPreviews();
							}
						}
					};
					textDialog.show(widgetConfigure.getSupportFragmentManager(), "widget_text");
					break;

				case "container_position_tag":
					// Starts LocationActivity with no extras; nothing comes back to this adapter
					// from it.
					Intent intent = new Intent(widgetConfigure, LocationActivity.class);
					widgetConfigure.startActivity(intent);
					break;
			}
		}
	};

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The cast holds because onCreateViewHolder creates only CategoryViewHolder.
		CategoryViewHolder h = (CategoryViewHolder) holder;

		// Holders are recycled, so what only some row types show or set is reset first and then
		// set again per type.
		h.headerText.setVisibility(View.GONE);
		h.categorySummary.setVisibility(View.GONE);
		h.categoryHolder.setVisibility(View.VISIBLE);
		h.categoryHolder.setOnClickListener(null);
		h.subCategoryHolder.removeAllViews();

		// Types 1, 13, 11, 12 and 14 each get a branch. Any other type keeps only the reset state
		// above, so the title, icon, spinner and checkbox stay as the recycled holder last had
		// them.
		if (items.get(h.getAdapterPosition()).type == 1) { // header
			h.headerText.setVisibility(View.VISIBLE);
			h.categoryHolder.setVisibility(View.GONE);
			h.bottomLine.setVisibility(View.GONE);
			h.headerText.setText(items.get(h.getAdapterPosition()).title);

		} else if (items.get(h.getAdapterPosition()).type == 13) { // normal item
			h.categoryTitle.setText(items.get(h.getAdapterPosition()).title);
			h.categorySpinner.setVisibility(View.GONE);
			h.categoryCheckbox.setVisibility(View.GONE);
			h.bottomLine.setVisibility(View.VISIBLE);

			/** WIDGET BACKGROUND [COLOR] **/
			if (items.get(h.getAdapterPosition()).id == 16) {
				h.categoryHolder.setBackground(null);
				h.mainHolder.setTag("widget_background");
				h.categoryIcon.setImageDrawable(items.get(h.getAdapterPosition()).icon);
				// Add subitems for the icon, background and text colors
				View subColorIconLayout = LayoutInflater.from(widgetConfigure).inflate(R.layout.settings_sub_item, null);
				// Each sub-item is inflated with a null parent, so the layout params of its XML
				// root are dropped and the holder's addView defaults apply.
				View subColorBackgroundLayout = LayoutInflater.from(widgetConfigure).inflate(R.layout.settings_sub_item, null);
				View subColorTextLayout = LayoutInflater.from(widgetConfigure).inflate(R.layout.settings_sub_item, null);

				TextView subTitle1 = (TextView) subColorIconLayout.findViewById(R.id.subCatTitle);
				subTitle1.setVisibility(View.VISIBLE);
				// Each bind of this row replaces the adapter-wide preview fields, so
				// refreshPreviews and the dialogs act on the swatches made by the latest bind.
				iconPreview = (ImageView) subColorIconLayout.findViewById(R.id.colorImageView);
				iconPreview.setVisibility(View.VISIBLE);

				TextView subTitle2 = (TextView) subColorBackgroundLayout.findViewById(R.id.subCatTitle);
				subTitle2.setVisibility(View.VISIBLE);
				backgroundPreview = (ImageView) subColorBackgroundLayout.findViewById(R.id.colorImageView);
				backgroundPreview.setVisibility(View.VISIBLE);

				TextView subTitle3 = (TextView) subColorTextLayout.findViewById(R.id.subCatTitle);
				subTitle3.setVisibility(View.VISIBLE);
				textPreview = (ImageView) subColorTextLayout.findViewById(R.id.colorImageView);
				textPreview.setVisibility(View.VISIBLE);

				subTitle1.setText(widgetConfigure.getResources().getString(R.string.SETTINGS_sub_category_item_text_icon));
				subTitle2.setText(widgetConfigure.getResources().getString(R.string.SETTINGS_sub_category_item_text_background));
				subTitle3.setText(widgetConfigure.getResources().getString(R.string.SETTINGS_sub_category_item_text_text));

				// Must come after all three previews are assigned, since refreshPreviews uses each
				// of them.
				refreshPreviews();

				h.subCategoryHolder.removeAllViews();
				h.subCategoryHolder.addView(subColorIconLayout);
				h.subCategoryHolder.addView(subColorBackgroundLayout);
				h.subCategoryHolder.addView(subColorTextLayout);


				// subItemClickListener switches on these tags, so they must match its case labels
				// exactly.
				subColorIconLayout.setTag("color_icon_tag");
				subColorBackgroundLayout.setTag("color_background_tag");
				subColorTextLayout.setTag("color_text_tag");
				subColorIconLayout.setOnClickListener(subItemClickListener);
				subColorBackgroundLayout.setOnClickListener(subItemClickListener);
				subColorTextLayout.setOnClickListener(subItemClickListener);
			}
			/** TEMPERATURE UNIT **/
			else if (items.get(position).id == 17) {
				h.categoryHolder.setBackground(null);
				h.mainHolder.setTag("widget_temperature_unit");
				h.categoryIcon.setImageDrawable(items.get(position).icon);
				// Add RadioGroup subitem
				View subRadioGroupLayout = LayoutInflater.from(widgetConfigure).inflate(R.layout.settings_sub_item, null);
				temperatureUnitGroup = (RadioGroup) subRadioGroupLayout.findViewById(R.id.category_radio_group);
				temperatureUnitGroup.setVisibility(View.VISIBLE);

				AppCompatRadioButton button1 = (AppCompatRadioButton) subRadioGroupLayout.findViewById(R.id.radio_button_one);
				AppCompatRadioButton button2 = (AppCompatRadioButton) subRadioGroupLayout.findViewById(R.id.radio_button_two);
				button1.setText(widgetConfigure.getResources().getString(R.string.STRING_temperature_unit_celsius));
				button2.setText(widgetConfigure.getResources().getString(R.string.STRING_temperature_unit_fahrenheit));

				h.subCategoryHolder.removeAllViews();
				h.subCategoryHolder.addView(subRadioGroupLayout);

				// The listener is attached before check() runs, so checking the saved option fires
				// it and writes the same value back to the preferences.
				temperatureUnitGroup.setOnCheckedChangeListener(radioCheckedListener);

				// The unit is stored as a string: "1" for the first button and "2" for the second,
				// with "1" as the default. Any other value leaves both buttons unchecked.
				String unit = prefs.getString(widgetConfigure.getString(R.string.prefs_temperature_unit_key), "1");
				switch (unit) {
					case "1":
						temperatureUnitGroup.check(R.id.radio_button_one);
						break;
					case "2":
						temperatureUnitGroup.check(R.id.radio_button_two);
						break;
				}
			}
			/** NEXT FORECAST [HOURLY / DAILY] **/
			else if (items.get(position).id == 19) {
				h.categoryHolder.setBackground(null);
				h.mainHolder.setTag("widget_next_forecast");
				h.categoryIcon.setImageDrawable(items.get(position).icon);
				// Add RadioGroup subitem
				View subRadioGroupLayout = LayoutInflater.from(widgetConfigure).inflate(R.layout.settings_sub_item, null);
				nextForecastGroup = (RadioGroup) subRadioGroupLayout.findViewById(R.id.category_radio_group);
				nextForecastGroup.setVisibility(View.VISIBLE);

				AppCompatRadioButton button1 = (AppCompatRadioButton) subRadioGroupLayout.findViewById(R.id.radio_button_one);
				AppCompatRadioButton button2 = (AppCompatRadioButton) subRadioGroupLayout.findViewById(R.id.radio_button_two);
				button1.setText(widgetConfigure.getResources().getString(R.string.prefs_header_weather_hourly));
				button2.setText(widgetConfigure.getResources().getString(R.string.weather_daily_title));

				h.subCategoryHolder.removeAllViews();
				h.subCategoryHolder.addView(subRadioGroupLayout);

				nextForecastGroup.setOnCheckedChangeListener(radioCheckedListener);

				// Uses the same encoding as the temperature unit, with "1" as the first button,
				// "2" as the second and "1" as the default.
				String nextForecast = prefs.getString(widgetConfigure.getString(R.string.prefs_next_forecast_key), "1");
				switch (nextForecast) {
					case "1":
						nextForecastGroup.check(R.id.radio_button_one);
						break;
					case "2":
						nextForecastGroup.check(R.id.radio_button_two);
						break;
				}
			}
		} else if (items.get(h.getAdapterPosition()).type == 11) { // checkbox
			h.categoryTitle.setText(items.get(h.getAdapterPosition()).title);
			// Checkbox and spinner rows only get a title and visibility; no listener or stored
			// value is bound to these controls here.
			h.categoryCheckbox.setVisibility(View.VISIBLE);
			h.categorySpinner.setVisibility(View.GONE);
			h.bottomLine.setVisibility(View.VISIBLE);

		} else if (items.get(h.getAdapterPosition()).type == 12) { // spinner
			h.categoryTitle.setText(items.get(h.getAdapterPosition()).title);
			h.categorySpinner.setVisibility(View.VISIBLE);
			h.categoryCheckbox.setVisibility(View.GONE);
			h.bottomLine.setVisibility(View.VISIBLE);

		} else if (items.get(h.getAdapterPosition()).type == 14) { // item type: basic item
			h.categoryTitle.setText(items.get(h.getAdapterPosition()).title);
			h.categorySpinner.setVisibility(View.GONE);
			h.categoryCheckbox.setVisibility(View.GONE);
			h.bottomLine.setVisibility(View.VISIBLE);

			/** LOCATION CONTAINER HIDDEN / VISIBLE **/
			if (items.get(h.getAdapterPosition()).id == 18) {
				// ID to pass on to onClick
				h.categoryHolder.setTag("container_position_tag");
				h.categoryHolder.setOnClickListener(subItemClickListener);
				h.categoryIcon.setImageDrawable(items.get(h.getAdapterPosition()).icon);
			}
		}
	}

	private RadioGroup.OnCheckedChangeListener radioCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Groups are matched by identity against the fields set at bind time. A change from a
			// group no longer held in those fields matches no branch and saves nothing.
			if(group == temperatureUnitGroup) {
				switch (checkedId) {
					case (R.id.radio_button_one):
						editor.putString(widgetConfigure.getString(R.string.prefs_temperature_unit_key), "1");
						break;

					case (R.id.radio_button_two):
						editor.putString(widgetConfigure.getString(R.string.prefs_temperature_unit_key), "2");
						break;
				}
			} else if (group == backgroundAlphaGroup) {
				switch (checkedId) {
					case (R.id.radio_button_one):
						editor.putString(widgetConfigure.getString(R.string.prefs_widget_background_alpha_key), "1");
						break;

					case (R.id.radio_button_two):
						editor.putString(widgetConfigure.getString(R.string.prefs_widget_background_alpha_key), "2");
						break;
				}
			}  else if (group == nextForecastGroup) {
				switch (checkedId) {
					case (R.id.radio_button_one):
						editor.putString(widgetConfigure.getString(R.string.prefs_next_forecast_key), "1");
						break;

					case (R.id.radio_button_two):
						editor.putString(widgetConfigure.getString(R.string.prefs_next_forecast_key), "2");
						break;
				}
			}
			// Runs once for every change, even when no branch matched, in which case there is
			// nothing new to write.
			editor.apply();
		}
	};

	@Override
	public int getItemCount() {
		// Headers and settings alike count, since each SettingsItem is one row.
		return items.size();
	}

}
