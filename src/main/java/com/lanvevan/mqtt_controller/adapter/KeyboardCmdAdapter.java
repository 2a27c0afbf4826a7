/*
 * Lists a fixed set of keyboard command slots, each row showing an icon and a name chosen by
 * position, and lets the user edit the selected slot's command through the activity's editor
 * field. A row tap first stores the editor text into the slot selected so far. Then select marks
 * the tapped slot, fills the activity's label, icon and editor from it, and redraws the rows. The
 * command array is held by reference, so edits land in the caller's array, which getCmds also
 * returns.
 */
package com.lanvevan.mqtt_controller.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.library.utils.JResUtils;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.activity.KeyboardEditorActivity;

public class KeyboardCmdAdapter extends BaseAdapter {
    private static final boolean DEBUG = false;
    private static final String TAG = "KeyboardCmdAdapter";

    /**
     * Indexed by row position, with 11 entries, the last two the same image; every position in the
     * command array needs an entry here and in the keyboardCmd string array.
     */
    private static final int[] ID_COMMAND_ICON = {
            R.mipmap.ic_arrow_key_normal,
            R.mipmap.ic_arrow_key_up, R.mipmap.ic_arrow_key_left, R.mipmap.ic_arrow_key_down, R.mipmap.ic_arrow_key_right,
            R.mipmap.ic_yellow_button_normal, R.mipmap.ic_blue_button_normal, R.mipmap.ic_green_button_normal, R.mipmap.ic_red_button_normal,
            R.mipmap.ic_start_normal, R.mipmap.ic_start_normal
    };

    /**
     * Position of the highlighted row, and the slot that receives the editor text on the next tap;
     * it starts at the first slot.
     */
    public int selectPos = 0;

    private String[] cmds, cmdName;
    private KeyboardEditorActivity activity;

    public KeyboardCmdAdapter(KeyboardEditorActivity activity, String[] commands) {
        this.activity = activity;
        this.cmds = commands;
        cmdName = activity.getResources().getStringArray(R.array.keyboardCmd);
    }

    @Override
    public int getCount() {
        return cmds.length;
    }

    @Override
    public String getItem(int position) {
        return cmds[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void select(int position) {
        selectPos = position;
        activity.tv_cmdName.setText(cmdName[position]);
        activity.iv_cmd.setImageResource(ID_COMMAND_ICON[position]);
        activity.et_cmd.setText(cmds[position]);
        notifyDataSetChanged();
    }

    public void update(int position, String cmd) {
        cmds[position] = cmd;
    }

    public String[] getCmds() {
        return cmds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_keyboard_command, null, false);
            viewHolder.rl_root = (RelativeLayout) convertView.findViewById(R.id.keyboardCmd_rl_root);
            viewHolder.iv_cmd = (ImageView) convertView.findViewById(R.id.keyboardCmd_iv_command);
            viewHolder.tv_cmd = (TextView) convertView.findViewById(R.id.keyboardCmd_tv_command);
            viewHolder.tv_cmd.setTypeface(activity.FONT_THIN);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.rl_root.setOnClickListener(new MyClickListener(position));
        // Only the selected row is tinted; every other row is set transparent so a recycled view
        // loses an old highlight.
        if (position == selectPos)
            viewHolder.rl_root.setBackgroundColor(JResUtils.getColor(activity, R.color.utilsDividerLB));
        else
            viewHolder.rl_root.setBackgroundColor(Color.TRANSPARENT);
        viewHolder.iv_cmd.setImageResource(ID_COMMAND_ICON[position]);
        viewHolder.tv_cmd.setText(cmdName[position]);
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout rl_root;
        ImageView iv_cmd;
        TextView tv_cmd;
    }

    private class MyClickListener implements View.OnClickListener {
        private int pos;

        public MyClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            String command = activity.et_cmd.getText().toString();
            // An empty editor blocks the switch with a short toast, so a tap never saves an empty
            // command.
            if (command.length() == 0) {
                Toast.makeText(activity, "指令不能空白", Toast.LENGTH_SHORT).show();
            } else {
                // Saving must come before select, since select overwrites the editor with the new
                // slot's text. With slot 0 selected and "A" typed, tapping row 3 stores "A" in
                // slot 0 and then shows slot 3's command. Tapping the already selected row just
                // saves it in place.
                update(selectPos, activity.et_cmd.getText().toString());
                select(pos);
            }
        }
    }

}
