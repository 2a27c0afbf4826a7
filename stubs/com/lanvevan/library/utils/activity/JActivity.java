package com.lanvevan.library.utils.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the maker's utils library, which can't be had: the base of every screen. It keeps
 * the activity in jActivity and shows the layout that setLayout names.
 */
public abstract class JActivity extends Activity {
    protected JActivity jActivity;

    public abstract String setTag();

    public abstract boolean setDebug();

    public abstract int setLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jActivity = this;
        setContentView(setLayout());
    }
}
