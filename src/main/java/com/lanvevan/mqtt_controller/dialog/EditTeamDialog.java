/*
 * Shows a bottom-anchored wheel picker for a team number. On confirm it updates two fields in the
 * host activity: the team number and the command topic derived from it. newInstance stores the
 * starting team, and onCreateDialog reads it, builds and sizes the dialog, and binds views in
 * findViews. setWheelView then creates a TeamAdapter for the wheel found there. A
 * MyWheelViewListener forwards changes to the adapter until a button disables it. Cancel closes
 * without writing anything.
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

import com.lanvevan.library.utils.JResUtils;
import com.lanvevan.library.utils.fragment.JDialogFragment;
import com.lanvevan.library.utils.log.JLog;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.activity.BrokerListActivity;
import com.lanvevan.mqtt_controller.adapter.TeamAdapter;
import com.lanvevan.view.wheelview.OnWheelChangedListener;
import com.lanvevan.view.wheelview.WheelView;

import java.util.Locale;

public class EditTeamDialog extends JDialogFragment {

    @Override
    public String setTag() {
        return TAG;
    }

    @Override
    public boolean setDebug() {
        return DEBUG;
    }

    private static final boolean DEBUG = true;
    private static final String TAG = "EditTeamDialog";

    private static final String EXTRA_TEAM = "EXTRA_TEAM";

    private BrokerListActivity activity;
    private Dialog dialog;
    private View view;

    private int team;
    private TeamAdapter teamAdapter;
    private MyWheelViewListener teamWheelListener;

    private TextView tv_title;
    private WheelView wheel_team;
    private TextView tv_team, tv_cancel, tv_confirm;

    public static EditTeamDialog newInstance(int team) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TEAM, team);
        EditTeamDialog fragment = new EditTeamDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance sets this key; getInt falls back to 0 when it is missing.
        team = getArguments().getInt(EXTRA_TEAM);
        JLog.d(DEBUG, TAG, "Team: " + team);

        // The cast requires a BrokerListActivity host, whose addViewHolder receives the result.
        activity = (BrokerListActivity) getActivity();
        dialog = new Dialog(activity, R.style.DialogTheme);
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_team_number, null, false);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        setWindow();
        findViews();
        // Order matters: setWheelView uses wheel_team, which findViews looks up.
        setWheelView();
        return dialog;
    }

    private void setWheelView() {
        wheel_team.setVisibleItems(5);
        teamAdapter = new TeamAdapter(activity, wheel_team, this, 1, 37);
        wheel_team.setViewAdapter(teamAdapter);
        // Seeds the wheel with the team from the arguments, so the picker opens on it.
        teamAdapter.setTeam(team, false);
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
        tv_title = (TextView) view.findViewById(R.id.editTeam_tv_title);
        tv_title.setTypeface(activity.FONT_THIN);

        wheel_team = (WheelView) view.findViewById(R.id.editTeam_wheel_team);
        // The listener is kept in teamWheelListener so the buttons can disable it before
        // dismissing.
        wheel_team.addChangingListener(teamWheelListener = new MyWheelViewListener());
        tv_team = (TextView) view.findViewById(R.id.editTeam_tv_team);
        tv_team.setTypeface(activity.FONT_THIN);

        tv_cancel = (TextView) view.findViewById(R.id.editTeam_tv_cancel);
        tv_cancel.setTypeface(activity.FONT_THIN);
        tv_cancel.setOnClickListener(new MyClickListener());
        tv_confirm = (TextView) view.findViewById(R.id.editTeam_tv_confirm);
        tv_confirm.setTypeface(activity.FONT_THIN);
        tv_confirm.setOnClickListener(new MyClickListener());
    }

    /**
     * Active from construction. Both buttons disable it before dismissing, so only changes made
     * while the dialog is open call notifyDataChangedEvent.
     */
    private class MyWheelViewListener implements OnWheelChangedListener {

        private boolean enable = false;

        MyWheelViewListener() {
            this.enable = true;
        }

        @Override
        public void onChanged(WheelView view, int oldValue, int newValue) {
            if (enable) {
                teamAdapter.notifyDataChangedEvent();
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
                case R.id.editTeam_tv_cancel:
                    teamWheelListener.setEnable(false);
                    dialog.dismiss();
                    break;
                case R.id.editTeam_tv_confirm:
                    teamWheelListener.setEnable(false);
                    // Both fields take the adapter's current team, so the team shown and the topic
                    // agree after a confirm.
                    activity.addViewHolder.tv_teamNumber.setText(teamAdapter.getTeam());
                    // The topic is the addBrokerTeamTitle string, then /ME301/, the team, then
                    // /cmd; for a title T and team text 5, that gives T/ME301/5/cmd. The title
                    // text becomes part of the format pattern itself.
                    activity.addViewHolder.tv_topic.setText(String.format(Locale.getDefault(),
                            JResUtils.getString(activity, R.string.addBrokerTeamTitle) + "/ME301/%s/cmd", teamAdapter.getTeam()));
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
