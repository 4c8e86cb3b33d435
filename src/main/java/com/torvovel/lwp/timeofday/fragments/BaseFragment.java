package com.torvovel.lwp.timeofday.fragments;

import android.support.v4.app.Fragment;

import com.torvovel.lwp.timeofday.MainActivity;

/**
 * Base of the app's pages: holds the hosting activity and the page's position and title string
 * id, under the names each page uses for them.
 */
public class BaseFragment extends Fragment {

    public MainActivity mainActivity, activity;
    protected int position, titleId;

    /** Shows the text as the toolbar title of the hosting MainActivity. */
    public void setTitle(String text) {
        ((MainActivity) getActivity()).setToolbarTitle(text);
    }
}
