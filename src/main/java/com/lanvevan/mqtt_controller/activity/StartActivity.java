/*
 * Shows a fullscreen splash layout for two seconds, then opens BrokerListActivity and finishes
 * itself. The delayed runnable is kept in a field so onDestroy can cancel it, which stops the
 * broker list from opening after the splash was closed early. Immersive flags are applied in
 * onCreate together with a visibility listener, and again on focus gain or whenever the system
 * bars reappear.
 */
package com.lanvevan.mqtt_controller.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lanvevan.library.utils.activity.JActivity;
import com.lanvevan.mqtt_controller.R;

public class StartActivity extends JActivity {
    private static final boolean DEBUG = false;
    private static final String TAG = "StartActivity";

    private Handler handler = new Handler();
    /**
     * Kept so onDestroy can remove exactly this pending callback.
     */
    private Runnable runnable;

    @Override
    public String setTag() {
        return TAG;
    }

    @Override
    public boolean setDebug() {
        return DEBUG;
    }

    @Override
    public int setLayout() {
        return R.layout.activity_start;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing true here is what installs the visibility listener, so it is registered only
        // once.
        setTheme(true);

        // Waits 2000 ms before moving on, unless onDestroy removes the callback first.
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                toBrokerListActivity();
            }
        },2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            setTheme(false);
        }
    }

    private void toBrokerListActivity() {
        Intent intent = new Intent(this, BrokerListActivity.class);
        startActivity(intent);

        // Finishing removes the splash from the back stack, so back from the broker list does not
        // return here.
        finish();
    }

    private void setTheme(boolean isFirstTime) {
        final View decorView = getWindow().getDecorView();

        int uiOptions;

        // API 21 and up adds immersive sticky, API 16 to 20 gets the fullscreen flags without it,
        // and older versions return with nothing changed.
        if (Build.VERSION.SDK_INT >= 21) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else if (Build.VERSION.SDK_INT >= 16) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            return;
        }

        decorView.setSystemUiVisibility(uiOptions);

        if (isFirstTime) {
            decorView.setOnSystemUiVisibilityChangeListener(new MySystemUiVisibilityChangeListener());
        }
    }

    private class MySystemUiVisibilityChangeListener implements View.OnSystemUiVisibilityChangeListener {

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Reapplies fullscreen whenever the system bars come back, i.e. the fullscreen bit is
            // cleared.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                setTheme(false);
            }
        }
    }
}
