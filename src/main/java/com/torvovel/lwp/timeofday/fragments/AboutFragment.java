/*
 * Shows a static about page inside MainActivity and adapts the activity's shared toolbar for it:
 * the header view is hidden, a back arrow calls the activity's back handling, and the about title
 * is set. newInstance passes a position and a title id through the arguments bundle, which
 * onCreate reads back. onDetach takes the fragment off the activity's fragmentStack.
 */
package com.torvovel.lwp.timeofday.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.MainActivity;
import com.torvovel.lwp.timeofday.R;

public class AboutFragment extends BaseFragment {
    private static final String TAG = AboutFragment.class.getSimpleName();

    /**
     * The system recreates fragments through this empty constructor, which leaves mainActivity
     * to onCreate.
     */
    public AboutFragment() {
    }

    /**
     * Lets newInstance attach the activity at once; onCreate reassigns mainActivity from
     * getActivity anyway, so an instance the system rebuilds through the empty constructor ends up
     * with the same field.
     */
    @SuppressLint({"ValidFragment"})
    private AboutFragment(MainActivity activity) {
        this.mainActivity = activity;
    }

    /**
     * Copies the first two key/value pairs into the arguments, each key paired with the value at
     * the same index; onCreate reads them under "fragment-position" and "fragment-title", so keys
     * must hold those names, and arrays shorter than two throw.
     */
    public static AboutFragment newInstance(MainActivity activity, String[] keys, int[] values) {
        AboutFragment fragment = new AboutFragment(activity);

        Bundle args = new Bundle();
        args.putInt(keys[0], values[0]);
        args.putInt(keys[1], values[1]);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainActivity = (MainActivity) this.getActivity();
        // No options menu for this page; the visit is reported to App.trackScreen under the class
        // name.
        this.setHasOptionsMenu(false);
        App.trackScreen("Fragment~" + AboutFragment.class.getSimpleName());
        position = this.getArguments().getInt("fragment-position");
        titleId = this.getArguments().getInt("fragment-title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.mainActivity.toolbar.setElevation(4.0F);
        }
        this.mainActivity.headerView.setVisibility(View.GONE);
        if (this.mainActivity != null) {
            this.mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.mainActivity.getSupportActionBar().setHomeAsUpIndicator(this.getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
            // The back arrow calls the activity's onBackPressed, going through the same path as
            // the system back key.
            this.mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.onBackPressed();
                }
            });
            this.mainActivity.setToolbarTitle(this.getString(R.string.prefs_header_about));
        }
        if (this.mainActivity != null) {
            this.mainActivity.setToolbarTitle(this.getString(R.string.prefs_header_about));
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Removes this fragment from the activity's stack before detaching; skipped when no
        // activity was ever set.
        if (this.mainActivity != null) {
            this.mainActivity.fragmentStack.remove(this);
        }
        super.onDetach();
    }
}
