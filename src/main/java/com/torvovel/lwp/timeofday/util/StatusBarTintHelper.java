/*
 * Each enable call makes one bar translucent and adds a view, sized to that bar's system height,
 * to the window's decor view. setTintColor then paints whichever of the two views exist. Call
 * enable first: a view created after setTintColor keeps no background until setTintColor runs
 * again.
 */
package com.torvovel.lwp.timeofday.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the system bars on KitKat, where a window cannot colour them itself: the bars are made
 * translucent and a view of their size, in the tint colour, is laid under each.
 */
public class StatusBarTintHelper {

    private final Activity activity;
    private View statusBarView, navigationBarView;

    public StatusBarTintHelper(Activity activity) {
        this.activity = activity;
    }

    public void enableStatusBarTint() {
        statusBarView = addBarView(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, "status_bar_height", Gravity.TOP);
    }

    public void enableNavigationBarTint() {
        navigationBarView = addBarView(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, "navigation_bar_height", Gravity.BOTTOM);
    }

    public void setTintColor(int color) {
        if (statusBarView != null) statusBarView.setBackgroundColor(color);
        if (navigationBarView != null) navigationBarView.setBackgroundColor(color);
    }

    private View addBarView(int flag, String heightName, int gravity) {
        Window window = activity.getWindow();
        window.addFlags(flag);
        // The height comes from the framework's own dimension resource, looked up by name. If the
        // resource is missing, getIdentifier returns 0 and the view gets height 0, so nothing
        // shows.
        int id = activity.getResources().getIdentifier(heightName, "dimen", "android");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0, gravity);
        View view = new View(activity);
        ((ViewGroup) window.getDecorView()).addView(view, params);
        return view;
    }
}
