/*
 * Supplies fields that pages fill in, plus a setTitle that goes through getActivity() rather than
 * the mainActivity field. The cast to MainActivity means a page attached to any other activity
 * throws ClassCastException there.
 */
package com.torvovel.lwp.timeofday.fragments;

import android.support.v4.app.Fragment;

import com.torvovel.lwp.timeofday.MainActivity;

/**
 * Base of the app's pages: holds the hosting activity and the page's position and title string
 * id.
 */
public class BaseFragment extends Fragment {

    public MainActivity mainActivity;
    protected int position, titleId;

    /** Shows the text as the toolbar title of the hosting MainActivity. */
    public void setTitle(String text) {
        ((MainActivity) getActivity()).setToolbarTitle(text);
    }
}
