/*
 * Shows a small menu anchored to the top end of the screen, whose two entries change with the
 * MainActivity page that opened it. newInstance stores the page. onCreateDialog builds an
 * AlertDialog from the inflated layout, positions its window, and reads the page before calling
 * findViews, which relabels the entries and installs the click handler that reads the same page.
 * Each entry either calls back into the activity through toMode or toEditor or shows a toast, and
 * then closes the menu.
 */
package com.lanvevan.mqtt_controller.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.library.utils.JResUtils;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.activity.MainActivity;

public class MainSettingsDialog extends DialogFragment {

    private static final boolean DEBUG = false;
    private static final String TAG = "MainSettingsDialog";

    /**
     * Arguments key for the page value, set in newInstance and read in onCreateDialog.
     */
    private static final String PAGE = "PAGE";

    private MainActivity activity;
    private AlertDialog dialog;
    private int page;

    private TextView tv_mode, tv_edit;

    public static MainSettingsDialog newInstance(int page) {
        MainSettingsDialog dialog = new MainSettingsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE, page);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires a MainActivity host; its fonts, page constants, toMode and toEditor
        // are used below.
        activity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMainSettings);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_main_settings, null, false);
        builder.setView(v);
        dialog = builder.create();
        // Unlike the edit dialogs, this menu closes on a touch outside it.
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        // Below API 21 the window background is made transparent explicitly; from 21 on, the
        // window keeps the theme's background.
        if (Build.VERSION.SDK_INT < 21) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // END | TOP places the menu in the top corner on the layout's end side, which is the right
        // side in left-to-right layouts.
        params.gravity = Gravity.END | Gravity.TOP;
        dialog.onWindowAttributesChanged(params);

        // Read before findViews, since both the labels and the click handler depend on page.
        page = getArguments().getInt(PAGE);

        findViews(v);
        return dialog;
    }

    private void findViews(View v) {
        tv_mode = (TextView) v.findViewById(R.id.mainSetting_tv_mode);
        tv_mode.setTypeface(activity.FONT_THIN);
        tv_edit = (TextView) v.findViewById(R.id.mainSetting_tv_edit);
        tv_edit.setTypeface(activity.FONT_THIN);

        // Both entries use the same listener type, which tells them apart by view id.
        tv_mode.setOnClickListener(new MyClickListener());
        tv_edit.setOnClickListener(new MyClickListener());

        // Only the keyboard and joystick pages are relabeled. Any other value keeps the layout's
        // text, and clicks then take the non-keyboard branches.
        if (page == MainActivity.PAGE_JOYSTICK) {
            tv_mode.setText(JResUtils.getString(activity, R.string.keyboardMode));
            tv_edit.setText(JResUtils.getString(activity, R.string.joystickCmdEdit));
        } else if (page == MainActivity.PAGE_KEYBOARD) {
            tv_mode.setText(JResUtils.getString(activity, R.string.joystickMode));
            tv_edit.setText(JResUtils.getString(activity, R.string.keyboardCmdEdit));
        }
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mainSetting_tv_mode:
                    // On the keyboard page the mode entry only shows a toast; otherwise it switches
                    // to the keyboard page. The dialog closes in both cases.
                    if (page == MainActivity.PAGE_KEYBOARD) {
                        Toast.makeText(activity, "Comming soon...", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.toMode(MainActivity.PAGE_KEYBOARD);
                    }
                    dialog.dismiss();
                    break;
                case R.id.mainSetting_tv_edit:
                    // On the keyboard page the edit entry opens the keyboard editor; other pages
                    // show a toast. The dialog closes either way.
                    if (page == MainActivity.PAGE_KEYBOARD) {
                        activity.toEditor(MainActivity.PAGE_KEYBOARD);
                    } else {
                        Toast.makeText(activity, "Comming soon...", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
