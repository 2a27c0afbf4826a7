/*
 * Supplies a plain progress dialog with the fixed message "Loading..." through the dialog-fragment
 * base class, which takes its tag and a debug flag of false from the two overrides. newInstance
 * takes no arguments, so every instance looks the same.
 */
package com.lanvevan.mqtt_controller.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.lanvevan.library.utils.fragment.JDialogFragment;

/**
 * Spinner shown while MainActivity connects; the host makes it non-cancelable.
 */
public class LoadingDialog extends JDialogFragment {

    @Override
    public String setTag() {
        return TAG;
    }

    @Override
    public boolean setDebug() {
        return DEBUG;
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "LoadingDialog";

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        return dialog;
    }
}
