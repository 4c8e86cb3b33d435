package com.torvovel.lwp.timeofday.views2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.R;

/**
 * Dialog that picks a palette color plus an alpha from a 0..255 slider. The alpha is stored per
 * target in shared preferences under "c_a_b", "c_a_t" or "c_a_i", while the RGB value is only read
 * from preferences here.
 */
@SuppressWarnings("WeakerAccess")
public class ColorDialog extends DialogFragment implements ColorPalette.OnColorSelectedListener {
	// Constants
	public final static int TARGET_BACKGROUND = 1;
	public final static int TARGET_TEXT = 2;
	/**
	 * 0 is also the default value of an int field, so a dialog whose target is never set reads and
	 * writes the icon keys.
	 */
	public final static int TARGET_ICON = 0;

	// The tag for logging
	private final static String TAG = ColorDialog.class.getSimpleName();

	// The listener to notify when a color has been selected
	public ColorPickListener colorListener;

	// The target for the opacity
	@SuppressWarnings({"WeakerAccess", "unused"})
	public int target;

	// Saves the context
	private Context context;

	// The texts that will be shown to the user
	private CharSequence summaryText, positiveText, negativeText;

	// The list of colors that will be displayed in the dialog
	private int[] colors;

	// The saved color at the moment the dialog was opened, the alpha at that moment as well
	private int originalColor = -1, originalAlpha = -1;
	// The currently selected color, both the rgb and the argb
	public int selectedColor = -1;
	private int selectedArgb = -1;
	// The outline width for the palette, ignored when 0
	public int outlineWidth = 0;

	// Fixed column count for the palette, ignored unless greater than 0
	private int columnCount = -1;

	// Temporary array to maintain the HSV values
	private float[] hsv = new float[3];

	// Elements for the alpha
	private AppCompatSeekBar alphaSeekBar;
	private TextView opacityText;
	private ImageView colorPreview;

	// Whether to automatically dismiss dialog after selection
	public boolean autoDismiss = true;

	// Preferences variables
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	@SuppressWarnings("unused")
	public ColorDialog() {

	}

	/**
	 * @param context the context used to load resources and build the dialog
	 */
	@SuppressLint("ValidFragment")
	@SuppressWarnings("unused")
	public ColorDialog(Context context) {
		this.context = context;
	}


	/**
	 * Start listening for color picks
	 */
	public interface ColorPickListener {
		/**
		 * Notifies the listener that a color has been picked or the pick was cancelled
		 * @param ok Whether the user has selected a color
		 * @param color The new color
		 * @param alpha The new alpha
		 */
		void onColorPicked(boolean ok, int color, int alpha);
	}

	/**
	 * Each slider step updates the preview and stores the alpha. Letting go of the slider forwards
	 * to onColorSelected, so with autoDismiss set a drag reports the pick and closes the dialog once
	 * it ends.
	 */
	private SeekBar.OnSeekBarChangeListener
			alphaChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			selectedAlpha = progress;

			updatePreview();

			saveColor();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			onColorSelected(selectedColor, selectedAlpha);
		}
	};

	// Create circle drawable with given color
	private static Drawable createCircleDrawable(int color) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.OVAL);
		// A fixed 2px black outline keeps light or transparent colors visible in the preview.
		gradientDrawable.setStroke(2, Color.BLACK);

		gradientDrawable.setColor(color);
		return gradientDrawable;
	}

	private int selectedAlpha = -1;

	// Update the opacity text and the color preview
	private void updatePreview() {
		// Show the current opacity value
		opacityText.setText(String.valueOf(selectedAlpha));

		// Show the selected color in the preview
		colorPreview
				.setImageDrawable(createCircleDrawable(selectedArgb));
	}

	// Recompute the argb color and store the alpha for the current target
	public void saveColor() {
		// colorToHSV drops the alpha, and HSVToColor puts the slider alpha back. For example, red
		// 0xFFFF0000 with alpha 128 gives 0x80FF0000.
		Color.colorToHSV(selectedColor, hsv);
		selectedArgb = Color.HSVToColor(selectedAlpha, hsv);

		if (target == TARGET_BACKGROUND)
			prefsEditor.putInt("c_a_b", selectedAlpha);
		else if (target == TARGET_TEXT)
			prefsEditor.putInt("c_a_t", selectedAlpha);
		else if (target == TARGET_ICON)
			prefsEditor.putInt("c_a_i", selectedAlpha);

		// apply() writes asynchronously, so frequent slider steps don't block the UI thread.
		prefsEditor.apply();
	}

	/**
	 * Callback when a new color has been selected by clicking a palette
	 *
	 * @param rgb  The rgb color value
	 * @param argb The argb color value
	 */
	@Override
	public void onColorSelected(int rgb, int argb) {
		selectedColor = rgb;
		selectedArgb = argb;

		saveColor();

		// Show the selected color in the preview
		colorPreview
				.setImageDrawable(createCircleDrawable(selectedArgb));


		if (autoDismiss) {
			if (colorListener != null)
				// Return the new color
				colorListener
						.onColorPicked(true, selectedColor, selectedAlpha);

			dismiss();
		}
	}

	// Load color palette setup from resources
	public void loadColors() {
		// Needs the context passed to the constructor, or for a recreated dialog its host's.
		colors = context.getResources().getIntArray(R.array.color_picker_colors);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		if (colorListener != null) {
			colorListener.onColorPicked(false, originalColor, originalAlpha);
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// A dialog that the system recreates comes back through the no-argument constructor, with
		// its context, palette and target to be found again.
		if (context == null)
			context = getContext();
		if (colors == null)
			loadColors();
		if (savedState != null)
			target = savedState.getInt("target", target);

		prefs = getContext()
				.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);
		// One editor is kept for the dialog's whole life, and every saveColor call applies it.
		prefsEditor = prefs.edit();

		// Use the color summary as the dialog title if not set
		if (summaryText == null)
			summaryText = context.getText(R.string.prefs_color_summary);

		// An empty palette falls back to black so that colors[0] always exists.
		if (colors.length <= 0) {
			colors = new int[]{Color.BLACK};
		}

		if (target == TARGET_BACKGROUND) {
			selectedColor =
					prefs.getInt("color_background_rgb", Color.parseColor("#000000"));

			selectedAlpha = prefs.getInt("c_a_b", 255);
		} else if (target == TARGET_TEXT) {
			selectedColor =
					prefs.getInt("color_text_rgb", Color.parseColor("#FFFFFF"));

			selectedAlpha = prefs.getInt("c_a_t", 255);
		} else if (target == TARGET_ICON) {
			selectedColor =
					prefs.getInt("color_icon_rgb", Color.parseColor("#FFFFFF"));

			selectedAlpha = prefs.getInt("c_a_i", 255);
		} else if (selectedColor == -1) {
			// No target's color was loaded: opaque white (-1) is the field's unset value here.
			selectedColor = colors[0];
		}
		// Built from the first palette color and the loaded alpha. onCreateDialog recomputes it
		// from selectedColor through saveColor.
		if (selectedArgb == -1) {
			Color.colorToHSV(colors[0], hsv);
			selectedArgb = Color.HSVToColor(selectedAlpha, hsv);
		}

		// Captured after loading from preferences, so cancelling reports the values the dialog
		// opened with.
		originalColor = selectedColor;
		originalAlpha = selectedAlpha;
		// A recreated dialog shows again the color picked before it was destroyed.
		if (savedState != null)
			selectedColor = savedState.getInt("selected_color_rgb", selectedColor);

		// Use the OK as the default to save
		if (positiveText == null)
			positiveText = context.getText(android.R.string.ok);

		// Use the cancel as the default to close
		if (negativeText == null)
			negativeText = context.getText(android.R.string.cancel);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		alertDialog.setTitle(summaryText);

		// Set the buttons that the user can click on
		if (autoDismiss)
			// Don't show the ok button if auto-dismiss is enabled because the click on the color palette will be the true
			// selection event
			alertDialog.setPositiveButton(null, null);
		else
			alertDialog.setPositiveButton(positiveText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (colorListener != null)
								colorListener
										.onColorPicked(true, selectedColor, selectedAlpha);

							dialog.dismiss();
						}
					});

		alertDialog.setNegativeButton(negativeText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel reports the values captured at open with ok=false, the same as
						// onCancel.
						if (colorListener != null)
							colorListener.onColorPicked(false, originalColor, originalAlpha);

						dialog.dismiss();
					}
				});

		// Initialize the layout view inflater
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Create the color changer view
		@SuppressLint("InflateParams")
		View view = layoutInflater.inflate(R.layout.dialog_color_picker, null);

		// Elements for the current color
		opacityText = view.findViewById(R.id.opacitySliderValue);
		colorPreview = view.findViewById(R.id.colorAlphaImageView);
		alphaSeekBar = view.findViewById(R.id.color_alpha_seekbar);
		// Set the maximum alpha
		alphaSeekBar.setMax(255);

		// The progress is set before the listener is attached, so this initial value doesn't store
		// preferences or trigger onColorSelected, which could dismiss the dialog.
		if (target == TARGET_BACKGROUND)
			alphaSeekBar.setProgress(prefs.getInt("c_a_b", 255));
		else if (target == TARGET_TEXT)
			alphaSeekBar.setProgress(prefs.getInt("c_a_t", 255));
		else if (target == TARGET_ICON)
			alphaSeekBar.setProgress(prefs.getInt("c_a_i", 255));

		// Show the initial color in the preview
		colorPreview
				.setImageDrawable(createCircleDrawable(selectedArgb));

		// Add the alpha seekbar listener
		alphaSeekBar.setOnSeekBarChangeListener(alphaChangeListener);

		// The slider is the source of truth for the alpha from here on.
		selectedAlpha = alphaSeekBar.getProgress();

		// Setup the color palette
		ColorPalette palette = view.findViewById(R.id.palette);
		palette.setColors(colors);
		// Recomputes selectedArgb from selectedColor and the slider alpha so the palette receives
		// a matching pair. This also writes the alpha for the target.
		saveColor();
		palette.setSelectedColor(selectedColor, selectedArgb);
		palette.setOnColorSelectedListener(this);

		if (outlineWidth != 0)
			palette.setOutlineWidth(outlineWidth);

		if (columnCount > 0)
			palette.setFixedColumnCount(columnCount);

		updatePreview();

		alertDialog.setView(view);

		return alertDialog.create();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Make sure this reference doesn't survive when the
		// dialog is destroyed
		colorListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("selected_color_rgb", selectedColor);
		outState.putInt("selected_color_argb", selectedArgb);
		outState.putInt("selected_color_alpha", selectedAlpha);
		outState.putInt("target", target);
	}
}
