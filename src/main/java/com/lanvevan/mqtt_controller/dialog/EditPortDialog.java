/*
 * Shows a bottom-anchored wheel picker for a broker port. newInstance stores the starting port in
 * the arguments, and onCreateDialog reads it, builds and sizes the dialog, and binds views in
 * findViews. setWheelView then creates the PortAdapter for the wheel that findViews found. A
 * MyWheelViewListener forwards wheel changes to the adapter until either button turns it off.
 * Confirm writes the adapter's port as text into the activity's addViewHolder.tv_port; cancel
 * leaves it unchanged.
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
import android.widget.TextView;

import com.lanvevan.library.utils.fragment.JDialogFragment;
import com.lanvevan.library.utils.log.JLog;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.activity.BrokerListActivity;
import com.lanvevan.mqtt_controller.adapter.PortAdapter;
import com.lanvevan.view.wheelview.OnWheelChangedListener;
import com.lanvevan.view.wheelview.WheelView;

public class EditPortDialog extends JDialogFragment {

    @Override
    public String setTag() {
        return TAG;
    }

    @Override
    public boolean setDebug() {
        return DEBUG;
    }

    private static final boolean DEBUG = true;
    private static final String TAG = "EditPortDialog";

    /**
     * Arguments key for the starting port, written by newInstance and read in onCreateDialog.
     */
    private static final String EXTRA_PORT = "EXTRA_PORT";

    private BrokerListActivity activity;
    private Dialog dialog;
    private View view;

    private int port;
    private PortAdapter portAdapter;
    private MyWheelViewListener portWheelListener;

    private TextView tv_title;
    private WheelView wheel_port;
    private TextView tv_port, tv_cancel, tv_confirm;

    public static EditPortDialog newInstance(int port) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_PORT, port);
        EditPortDialog fragment = new EditPortDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance always sets this key; if it is missing, getInt yields 0.
        port = getArguments().getInt(EXTRA_PORT);
        JLog.d(DEBUG, TAG, "Port: " + port);

        // The cast requires a BrokerListActivity host, whose fonts and addViewHolder this dialog
        // uses.
        activity = (BrokerListActivity) getActivity();
        dialog = new Dialog(activity, R.style.DialogTheme);
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_port, null, false);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        setWindow();
        // findViews must come before setWheelView, which configures the wheel_port found there.
        findViews();
        setWheelView();
        return dialog;
    }

    private void setWheelView() {
        wheel_port.setVisibleItems(5);
        // The adapter gets the wheel, this fragment and the bounds 0 and 25536. It is created
        // after findViews has already attached the change listener.
        portAdapter = new PortAdapter(activity, wheel_port, this, 0, 25536);
        wheel_port.setViewAdapter(portAdapter);
        // Seeds the wheel with the port from the arguments, so the picker opens on the current
        // value.
        portAdapter.setPort(port, false);
    }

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
        tv_title = (TextView) view.findViewById(R.id.editPort_tv_title);
        tv_title.setTypeface(activity.FONT_THIN);

        wheel_port = (WheelView) view.findViewById(R.id.editPort_wheel_port);
        wheel_port.addChangingListener(portWheelListener = new MyWheelViewListener());
        tv_port = (TextView) view.findViewById(R.id.editPort_tv_port);
        tv_port.setTypeface(activity.FONT_THIN);

        tv_cancel = (TextView) view.findViewById(R.id.editPort_tv_cancel);
        tv_cancel.setTypeface(activity.FONT_THIN);
        tv_cancel.setOnClickListener(new MyClickListener());
        tv_confirm = (TextView) view.findViewById(R.id.editPort_tv_confirm);
        tv_confirm.setTypeface(activity.FONT_THIN);
        tv_confirm.setOnClickListener(new MyClickListener());
    }

    /**
     * Forwards each wheel change to portAdapter while enabled. The constructor enables it, and
     * both buttons disable it before dismissing, so no later change reaches the adapter.
     */
    private class MyWheelViewListener implements OnWheelChangedListener {

        private boolean enable = false;

        MyWheelViewListener() {
            this.enable = true;
        }

        @Override
        public void onChanged(WheelView view, int oldValue, int newValue) {
            if (enable) {
                portAdapter.notifyDataChangedEvent();
            }
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.editPort_tv_cancel:
                    portWheelListener.setEnable(false);
                    dialog.dismiss();
                    break;
                case R.id.editPort_tv_confirm:
                    portWheelListener.setEnable(false);
                    // Reads the chosen value from the adapter, not from the wheel position, and
                    // shows it as decimal text; for example, port 1883 becomes "1883".
                    activity.addViewHolder.tv_port.setText(String.valueOf(portAdapter.getPort()));
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
