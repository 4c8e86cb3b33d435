/*
 * Lets the user configure a placed home-screen widget. onCreate reads the widget id and an
 * optional widget version from the launching intent, tints the system bars, and fills a
 * RecyclerView through SettingsAdapter with one header row and three setting rows. Both the save
 * button and the back key run updateWidgetAndFinish. That method asks the widget's provider to
 * refresh, calls the provider class chosen by the version, and returns the widget id with
 * RESULT_OK.
 */
package com.torvovel.lwp.timeofday.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.adapters.SettingsAdapter;
import com.torvovel.lwp.timeofday.models.SettingsItem;
import com.torvovel.lwp.timeofday.util.StatusBarTintHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that is used for configuring widget settings
 */
public class WidgetConfigure extends AppCompatActivity {
    static final String TAG=WidgetConfigure.class.getSimpleName();

    private SharedPreferences _prefs;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID, and
     * onCreate finishes the activity in that case.
     */
    private int _widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Read from the optional "widget-version" extra. In updateWidgetAndFinish, 3, 2 and 1 select
     * the Large, Medium and Small provider, while the default -1 matches none, so only the
     * broadcast update is sent.
     */
    private int widgetVersion=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When this activity first loads, assume result will be cancelled
        // in case user decides to cancel config.
        super.onCreate(savedInstanceState);
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT) {

            // On KITKAT (API 19) and below, the helper tints both system bars. Since LOLLIPOP is
            // 21, API 20 gets neither tint from these two checks.
            StatusBarTintHelper tintManager = new StatusBarTintHelper(this);

            tintManager.enableStatusBarTint();
            tintManager.enableNavigationBarTint();
            tintManager.setTintColor(getResources().getColor(R.color.app_colorPrimaryDark));
        }
        // From LOLLIPOP on, the window must be flagged to draw system bar backgrounds, otherwise
        // setStatusBarColor has no visible effect.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_colorPrimaryDark));
        }

        // Set before any early exit, so finishing on a missing widget id leaves the host with
        // RESULT_CANCELED; updateWidgetAndFinish is the only place in this class that replaces it.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_widget_settings);
        _prefs = getApplicationContext().getSharedPreferences("com.torvovel.lwp.timeofday_preferences",  Context.MODE_PRIVATE);
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Falls back to INVALID_APPWIDGET_ID when the extra is absent, which the check below
            // treats the same as having no extras at all.
            _widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // containsKey guards the read because getInt would return 0 for a missing key instead
            // of keeping the -1 default.
            if (extras.containsKey("widget-version")) {
                widgetVersion=extras.getInt("widget-version");
            }
        }
        // If widgetId is invalid, bail
        if (_widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar only after setSupportActionBar has installed
        // it, so these two lines must keep this order.
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        RecyclerView recyclerView=(RecyclerView) findViewById(R.id.widget_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fill list
        List<SettingsItem> settingsItems=new ArrayList<>();
        Drawable colorIcon;
        // Each icon is wrapped before tinting so DrawableCompat can apply the accent color on
        // older API levels as well; all three icons get the same tint.
        colorIcon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_colorize_white_24dp));
        DrawableCompat.setTint(colorIcon, getResources().getColor(R.color.app_colorAccent));
        Drawable temperatureIcon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_temperature_white_24));
        DrawableCompat.setTint(temperatureIcon, getResources().getColor(R.color.app_colorAccent));
        Drawable nextItemIcon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_weather_white_24dp));
        DrawableCompat.setTint(nextItemIcon, getResources().getColor(R.color.app_colorAccent));
        // Header row with no icon and an empty summary; the three rows below carry an icon, a
        // title and a summary, and SettingsAdapter receives them in this order.
        settingsItems.add(new SettingsItem(1,0,null,getResources().getString(R.string.prefs_header_widget),""));
        settingsItems.add(new SettingsItem(13,16,colorIcon,getResources().getString(R.string.prefs_widget_color_background_title),getResources().getString(R.string.prefs_widget_color_background_summary)));
        settingsItems.add(new SettingsItem(13,17,temperatureIcon,getResources().getString(R.string.prefs_temperature_unit_header),getResources().getString(R.string.prefs_temperature_unit_summary)));
        settingsItems.add(new SettingsItem(13,19,nextItemIcon,getResources().getString(R.string.prefs_widget_next_item_title),getResources().getString(R.string.prefs_widget_next_item_summary)));
        SettingsAdapter adapter=new SettingsAdapter(this,settingsItems);
        recyclerView.setAdapter(adapter);

        AppCompatButton ok=(AppCompatButton) findViewById(R.id.btn_save);
        // The click handler does nothing but delegate to updateWidgetAndFinish.
        ok.setOnClickListener(saveClickListener);
    }
    //-------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
    }
    protected void onPause() {
        super.onPause();
    }
    protected void onStop() {
        super.onStop();
    }
    //-------------------------------------------------------------------------------------------
    View.OnClickListener saveClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateWidgetAndFinish();
        }
    };
    /**
     * Builds an ACTION_APPWIDGET_UPDATE broadcast for the provider that owns _widgetId, carrying
     * every widget id of that provider, so all its instances are included, not only this one. It
     * then calls the provider class that matches widgetVersion; for example, version 2 reaches
     * WidgetProviderMedium.updateWidgets with a null second argument. Finally it returns _widgetId
     * with RESULT_OK and closes.
     */
    private void updateWidgetAndFinish() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = appWidgetManager.getAppWidgetInfo(_widgetId).provider;
        // setComponent makes the broadcast explicit, so only that provider receives it.
        Intent intent = new Intent().setComponent(thisWidget);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,appWidgetIds);
        sendBroadcast(intent);
        if (widgetVersion==3) {
            WidgetProviderLarge.updateWidgets(this,null);
        }
        else if (widgetVersion==2) {
            WidgetProviderMedium.updateWidgets(this,null);
        }
        else if (widgetVersion==1) {
            WidgetProviderSmall.updateWidgets(this,null);
        }
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // Back runs the same save path as the button, so leaving this way also returns RESULT_OK
        // with the widget id rather than the RESULT_CANCELED set in onCreate.
        updateWidgetAndFinish();
    }
}
