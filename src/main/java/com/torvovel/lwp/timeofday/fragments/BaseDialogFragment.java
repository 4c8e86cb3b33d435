/*
 * Declares the two-button Callback type and a public field for it, which stays null until the
 * creator assigns it.
 */
package com.torvovel.lwp.timeofday.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs: the caller sets callback to hear which button was pressed.
 */
public class BaseDialogFragment extends DialogFragment {

    public interface Callback {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    public Callback callback;
}
