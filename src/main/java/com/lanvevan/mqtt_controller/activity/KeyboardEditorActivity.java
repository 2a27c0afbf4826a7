/*
 * Edits the commands of one CmdItem through a grid. The item arrives in the launching intent, its
 * command list feeds a KeyboardCmdAdapter, and a text field supplies the new text for the selected
 * cell. Confirm writes that text into the adapter, copies the eleven commands back into the item
 * and updates the row through TableCmd, finishing on success. Whenever the activity is destroyed,
 * saved or not, it broadcasts ACTION_UPDATE.
 */
package com.lanvevan.mqtt_controller.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.library.utils.activity.JActivity;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.adapter.KeyboardCmdAdapter;
import com.lanvevan.mqtt_controller.item.CmdItem;
import com.lanvevan.mqtt_controller.sql.DBHelper;
import com.lanvevan.mqtt_controller.sql.TableCmd;

public class KeyboardEditorActivity extends JActivity {
    /**
     * Action of the broadcast sent from onDestroy; the broadcast carries no extras.
     */
    public static final String ACTION_UPDATE = "com.lanvevan.mqtt_controller.ACTION_UPDATE";
    private static final boolean DEBUG = false;
    /**
     * Key under which the launching intent must put the CmdItem. findViews reads its command list,
     * so a missing extra leaves cmdItem null and fails there.
     */
    public static final String EXTRA_CMD = "com.lanvevan.mqtt_controller.EXTRA_CMD";
    private static final String TAG = "KeyboardEditorActivity";
    private CmdItem cmdItem;
    public EditText et_cmd;
    public Typeface FONT_THIN;
    private GridView gv_item;
    private ImageButton imBtn_appBarBack;
    public ImageView iv_cmd;
    private KeyboardCmdAdapter keyboardCmdAdapter;
    public TextView tv_appBarConfirm;
    public TextView tv_appBarTitle;
    public TextView tv_cmdHint;
    public TextView tv_cmdName;

    public KeyboardEditorActivity() {
    }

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
        return R.layout.activity_keyboard_editor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.cmdItem = getIntent().getParcelableExtra(EXTRA_CMD);
        getFonts();
        findViews();
    }

    /**
     * Sent after both the save path and the back path, since both end in finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent(ACTION_UPDATE));
    }

    private void getFonts() {
        this.FONT_THIN = Typeface.createFromAsset(getAssets(), "fonts/noto_thin.ttf");
    }

    private void findViews() {
        this.tv_appBarTitle = (TextView) findViewById(R.id.keyboardEditor_tv_appBarTitle);
        this.tv_appBarTitle.setTypeface(this.FONT_THIN);
        this.imBtn_appBarBack = (ImageButton) findViewById(R.id.keyboardEditor_imBtn_appBarBack);
        this.imBtn_appBarBack.setOnClickListener(new MyClickListener());
        this.tv_appBarConfirm = (TextView) findViewById(R.id.keyboardEditor_tv_appBarConfirm);
        this.tv_appBarConfirm.setTypeface(this.FONT_THIN);
        this.tv_appBarConfirm.setOnClickListener(new MyClickListener());
        this.gv_item = (GridView) findViewById(R.id.keyboardEditor_gv_item);
        this.keyboardCmdAdapter = new KeyboardCmdAdapter(this, this.cmdItem.getCmdList());
        this.gv_item.setAdapter(this.keyboardCmdAdapter);
        this.tv_cmdName = (TextView) findViewById(R.id.keyboardCmd_tv_cmdName);
        this.tv_cmdName.setTypeface(this.FONT_THIN);
        this.iv_cmd = (ImageView) findViewById(R.id.keyboardCmd_iv_cmd);
        this.tv_cmdHint = (TextView) findViewById(R.id.keyboardCmd_tv_cmdHint);
        this.tv_cmdHint.setTypeface(this.FONT_THIN);
        this.et_cmd = (EditText) findViewById(R.id.keyboardCmd_et_cmd);
        this.et_cmd.setTypeface(this.FONT_THIN);
        // Starts with the first grid cell selected, and only after every command view above has
        // been assigned.
        this.keyboardCmdAdapter.select(0);
    }

    private class MyClickListener implements View.OnClickListener {
        private MyClickListener() {
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.keyboardEditor_imBtn_appBarBack:
                    KeyboardEditorActivity.this.finish();
                    return;

                // Empty text shows a toast and touches neither the adapter nor the database.
                // Otherwise the adapter's selected cell is updated first, so getCmds returns the
                // edited array. Indexes 0 to 10 are read from it, so the array must hold at least
                // eleven entries.
                case R.id.keyboardEditor_tv_appBarConfirm:
                    String cmd = KeyboardEditorActivity.this.et_cmd.getText().toString();
                    if (cmd.length() != 0) {
                        KeyboardEditorActivity.this.keyboardCmdAdapter.update(KeyboardEditorActivity.this.keyboardCmdAdapter.selectPos, cmd);
                        DBHelper.init(KeyboardEditorActivity.this.jActivity);
                        TableCmd tableCmd = new TableCmd();
                        String[] cmds = KeyboardEditorActivity.this.keyboardCmdAdapter.getCmds();
                        KeyboardEditorActivity.this.cmdItem.set(cmds[0], cmds[1], cmds[2], cmds[3], cmds[4], cmds[5], cmds[6], cmds[7], cmds[8], cmds[9], cmds[10]);
                        // On success, finish leads to onDestroy, which sends the update broadcast.
                        // On failure the database is closed, a toast is shown and the screen stays
                        // open, with the adapter and cmdItem already holding the edit.
                        if (tableCmd.update(KeyboardEditorActivity.this.cmdItem)) {
                            DBHelper.closeDB();
                            KeyboardEditorActivity.this.finish();
                            return;
                        }
                        DBHelper.closeDB();
                        Toast.makeText(KeyboardEditorActivity.this.jActivity, "無法儲存", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(KeyboardEditorActivity.this.jActivity, "指令不能空白", Toast.LENGTH_SHORT).show();
                    return;

                default:
                    return;
            }
        }
    }
}
