/*
 * Shows a bottom-anchored picker that edits a broker's IPv4 address as four wheels, one per dotted
 * part. newInstance stores the address string, and onCreateDialog reads it, builds and sizes the
 * dialog, and lets findViews fill the wheel and listener arrays from ID_WHEEL_VIEW. setWheelView
 * then creates one IpAdapter per wheel and seeds it from the split address. The arrays share an
 * index, so wheel_ip[i], ipAdapter[i] and ipWheelListener[i] all belong to part i. Confirm joins
 * the four adapter values with dots into the activity's addViewHolder.tv_server; cancel only
 * closes.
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
import com.lanvevan.mqtt_controller.adapter.IpAdapter;
import com.lanvevan.view.wheelview.OnWheelChangedListener;
import com.lanvevan.view.wheelview.WheelView;

import java.util.Locale;

public class EditServerDialog extends JDialogFragment {

    @Override
    public String setTag() {
        return TAG;
    }

    @Override
    public boolean setDebug() {
        return DEBUG;
    }

    private static final boolean DEBUG = true;
    private static final String TAG = "EditServerDialog";

    private static final String EXTRA_SERVER = "EXTRA_SERVER";

    private BrokerListActivity activity;
    private Dialog dialog;
    private View view;

    /**
     * Layout ids of the four wheels in address order. Index i here is index i in every per-part
     * array, and onChanged maps each id back to that same index.
     */
    private static final int[] ID_WHEEL_VIEW = {
            R.id.editServer_wheel_ip01, R.id.editServer_wheel_ip02,
            R.id.editServer_wheel_ip03, R.id.editServer_wheel_ip04};
    private String server;
    private MyWheelViewListener[] ipWheelListener = new MyWheelViewListener[4];
    private WheelView[] wheel_ip = new WheelView[4];
    private IpAdapter[] ipAdapter = new IpAdapter[4];

    private TextView tv_title;
    private TextView tv_cancel, tv_confirm;

    public static EditServerDialog newInstance(String server) {
        Bundle args = new Bundle();
        args.putString(EXTRA_SERVER, server);
        EditServerDialog fragment = new EditServerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        server = getArguments().getString(EXTRA_SERVER);

        activity = (BrokerListActivity) getActivity();
        dialog = new Dialog(activity, R.style.DialogTheme);
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_server, null, false);
        dialog.setContentView(view);
        // Touches outside do not close the dialog; only the buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        setWindow();
        findViews();
        setWheelView();
        return dialog;
    }

    private void setWheelView() {
        String[] ips = server.split("\\.");
        JLog.d(DEBUG, TAG, "IP length: " + ips.length);
        for (int i = 0; i < 4; i++) {
            wheel_ip[i].setVisibleItems(5);
            // Each adapter spans 0 to 255, the range of one IPv4 part.
            ipAdapter[i] = new IpAdapter(activity, wheel_ip[i], this, 0, 255);
            wheel_ip[i].setViewAdapter(ipAdapter[i]);
            ipAdapter[i].setValue(Integer.valueOf(ips[i]), false);
        }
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
        tv_title = (TextView) view.findViewById(R.id.editServer_tv_title);
        tv_title.setTypeface(activity.FONT_THIN);

        for (int i = 0; i < 4; i++) {
            wheel_ip[i] = (WheelView) view.findViewById(ID_WHEEL_VIEW[i]);
            // Each listener is kept in the array so the buttons can turn all four off later.
            wheel_ip[i].addChangingListener(ipWheelListener[i] = new MyWheelViewListener());
        }

        tv_cancel = (TextView) view.findViewById(R.id.editServer_tv_cancel);
        tv_cancel.setTypeface(activity.FONT_THIN);
        tv_cancel.setOnClickListener(new MyClickListener());
        tv_confirm = (TextView) view.findViewById(R.id.editServer_tv_confirm);
        tv_confirm.setTypeface(activity.FONT_THIN);
        tv_confirm.setOnClickListener(new MyClickListener());
    }

    /**
     * There is one instance per wheel. When enabled, it uses the changed wheel's id to pick the
     * matching adapter and ignores ids not in ID_WHEEL_VIEW.
     */
    private class MyWheelViewListener implements OnWheelChangedListener {

        private boolean enable = false;

        MyWheelViewListener() {
            this.enable = true;
        }

        @Override
        public void onChanged(WheelView view, int oldValue, int newValue) {
            if (enable) {
                switch (view.getId()) {
                    case R.id.editServer_wheel_ip01:
                        ipAdapter[0].notifyDataChangedEvent();
                        break;
                    case R.id.editServer_wheel_ip02:
                        ipAdapter[1].notifyDataChangedEvent();
                        break;
                    case R.id.editServer_wheel_ip03:
                        ipAdapter[2].notifyDataChangedEvent();
                        break;
                    case R.id.editServer_wheel_ip04:
                        ipAdapter[3].notifyDataChangedEvent();
                        break;
                    default:
                        break;
                }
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
                case R.id.editServer_tv_cancel:
                    // All four listeners are turned off before dismissing, so wheel changes
                    // reported afterwards no longer reach the adapters.
                    for (int i = 0; i < 4; i++) ipWheelListener[i].setEnable(false);
                    dialog.dismiss();
                    break;
                case R.id.editServer_tv_confirm:
                    for (int i = 0; i < 4; i++) ipWheelListener[i].setEnable(false);
                    activity.addViewHolder.tv_server.setText(String.format(Locale.getDefault(),
                            "%d.%d.%d.%d",
                            ipAdapter[0].getValue(), ipAdapter[1].getValue(),
                            ipAdapter[2].getValue(), ipAdapter[3].getValue()));
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
