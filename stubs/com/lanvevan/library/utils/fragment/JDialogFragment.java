package com.lanvevan.library.utils.fragment;

import android.app.DialogFragment;

/**
 * Stand-in for the maker's utils library, which can't be had: the base of the app's dialogs.
 */
public abstract class JDialogFragment extends DialogFragment {

    public abstract String setTag();

    public abstract boolean setDebug();
}
