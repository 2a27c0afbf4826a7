/*
 * Shows a bottom-anchored dialog for editing a broker name, prefilled from and written back to the
 * name field in the host activity's addViewHolder. onCreateDialog builds the dialog and sizes its
 * window with setWindow, then findViews binds views and listeners; findViews needs the inflated
 * view and activity to be set first. Confirm rejects an empty entry with a toast and keeps the
 * dialog open, while cancel closes it without touching the activity.
 */
package com.lanvevan.mqtt_controller.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.library.utils.fragment.JDialogFragment;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.activity.BrokerListActivity;

public class EditNameDialog extends JDialogFragment {

    @Override
    public String setTag() {
        return TAG;
    }

    @Override
    public boolean setDebug() {
        return DEBUG;
    }

    private static final boolean DEBUG = true;
    private static final String TAG = "EditNameDialog";

    private BrokerListActivity activity;
    private Dialog dialog;
    private View view;


    private TextView tv_title;
    private EditText et_name;
    private TextView tv_cancel, tv_confirm;

    /**
     * The name is read from the activity when the dialog is created, so the arguments bundle stays
     * empty.
     */
    public static EditNameDialog newInstance() {
        Bundle args = new Bundle();
        EditNameDialog fragment = new EditNameDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires the dialog to be shown from a BrokerListActivity; findViews and the
        // click handler read its fonts and addViewHolder.
        activity = (BrokerListActivity) getActivity();
        dialog = new Dialog(activity, R.style.DialogTheme);
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_name, null, false);
        dialog.setContentView(view);
        // Touches outside do not close the dialog, so the buttons decide when it goes away.
        dialog.setCanceledOnTouchOutside(false);
        setWindow();
        findViews();
        return dialog;
    }

    /**
     * Pins the window to the screen bottom with no decor padding, full width and content height;
     * nothing changes if the dialog has no window.
     */
    private void setWindow() {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private void findViews() {
        tv_title = (TextView) view.findViewById(R.id.editName_tv_title);
        tv_title.setTypeface(activity.FONT_THIN);

        et_name = (EditText) view.findViewById(R.id.editName_et_name);
        et_name.setTypeface(activity.FONT_THIN);
        // Prefills the field with the name the activity currently shows, so confirming without
        // edits writes the same text back.
        et_name.setText(activity.addViewHolder.tv_name.getText().toString());

        tv_cancel = (TextView) view.findViewById(R.id.editName_tv_cancel);
        tv_cancel.setTypeface(activity.FONT_THIN);
        tv_cancel.setOnClickListener(new MyClickListener());
        tv_confirm = (TextView) view.findViewById(R.id.editName_tv_confirm);
        tv_confirm.setTypeface(activity.FONT_THIN);
        tv_confirm.setOnClickListener(new MyClickListener());
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.editName_tv_cancel:
                    dialog.dismiss();
                    break;
                case R.id.editName_tv_confirm:
                    String name = et_name.getText().toString();
                    // Only a zero-length entry is rejected; for example, a name of two spaces
                    // passes and is written back.
                    if (name.length() == 0) {
                        Toast.makeText(activity, "名稱不能空白唷！", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.addViewHolder.tv_name.setText(name);
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
