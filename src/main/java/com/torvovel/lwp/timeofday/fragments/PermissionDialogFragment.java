/*
 * Shows a bottom-anchored alert that explains a permission request before it is made, and passes
 * the OK or No choice to the inherited callback.
 */
package com.torvovel.lwp.timeofday.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

import com.torvovel.lwp.timeofday.R;

/**
 * Educate-In-Context permission dialog.
 */
public final class PermissionDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {
    /**
     * The fragment is the listener for both buttons; any other button value is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {

            // Ok button click
            case DialogInterface.BUTTON_POSITIVE: {
                callback.onPositiveButtonClick();
                break;
            }

            // Cancel button click
            case DialogInterface.BUTTON_NEGATIVE: {
                callback.onNegativeButtonClick();
                break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.EducateInContextDialogTheme)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.PERMISSION_dialog_title))
                .setMessage(R.string.PERMISSION_dialog_subtitle)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.no, this)
                .create();
        // Anchors the dialog window to the bottom of the screen instead of the default centre.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }
}
