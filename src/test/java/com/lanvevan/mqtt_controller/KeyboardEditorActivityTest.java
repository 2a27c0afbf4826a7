/*
 * Checks the command editor end to end. MainActivityTest.connect brings up the control screen
 * against a test broker, and the settings dialog starts the editor with the screen's command set.
 * Edits made in the editor's grid are saved to the command table and then published on the next
 * button press. The third test builds the editor straight from a stored row, without a broker.
 * storedCmd re-reads the table after each save, so assertions check what was written rather than
 * the screen's copy.
 */
package com.lanvevan.mqtt_controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvevan.mqtt_controller.activity.KeyboardEditorActivity;
import com.lanvevan.mqtt_controller.activity.MainActivity;
import com.lanvevan.mqtt_controller.item.CmdItem;
import com.lanvevan.mqtt_controller.sql.DBHelper;
import com.lanvevan.mqtt_controller.sql.TableCmd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyboardEditorActivityTest {
    private TestBroker broker;

    @After
    public void tearDown() throws Exception {
        // Only the first two tests start a broker, so the field stays null in the third.
        if (broker != null) broker.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog openSettings(MainActivity activity) {
        activity.findViewById(R.id.main_imBtn_appBarSetting).performClick();
        idle();
        // The dialog is looked up by tag after idle has let the fragment transaction run.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("MainSettingsDialog")).getDialog();
    }

    private static void tapCell(KeyboardEditorActivity editor, int position) {
        GridView grid = editor.findViewById(R.id.keyboardEditor_gv_item);
        // The tap goes to the cell's root layout rather than to the grid item itself.
        grid.getChildAt(position).findViewById(R.id.keyboardCmd_rl_root).performClick();
        idle();
    }

    private static CmdItem storedCmd(long id) {
        DBHelper.init(RuntimeEnvironment.getApplication());
        CmdItem item = new TableCmd().get(id);
        DBHelper.closeDB();
        return item;
    }

    @Test
    public void settingsModeEntryToastsAndEditEntryOpensEditorWithCurrentCommands() throws Exception {
        broker = new TestBroker();
        MainActivity activity = MainActivityTest.connect(broker);
        Dialog settings = openSettings(activity);
        settings.findViewById(R.id.mainSetting_tv_mode).performClick();
        assertEquals("Comming soon...", ShadowToast.getTextOfLatestToast());
        // The mode entry only toasts and closes the settings dialog.
        assertFalse(settings.isShowing());

        openSettings(activity).findViewById(R.id.mainSetting_tv_edit).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeyboardEditorActivity.class.getName(), intent.getComponent().getClassName());
        CmdItem cmd = intent.getParcelableExtra(KeyboardEditorActivity.EXTRA_CMD);
        // The editor receives the screen's current command set as a Parcelable extra; the lists
        // match by content.
        assertArrayEquals(activity.cmdItem.getCmdList(), cmd.getCmdList());
    }

    @Test
    public void editorSavesTheNewCommandAndTheNextPressSendsIt() throws Exception {
        broker = new TestBroker();
        MainActivity activity = MainActivityTest.connect(broker);
        openSettings(activity).findViewById(R.id.mainSetting_tv_edit).performClick();
        ActivityController<KeyboardEditorActivity> controller =
                Robolectric.buildActivity(KeyboardEditorActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        KeyboardEditorActivity editor = controller.get();
        GridView grid = editor.findViewById(R.id.keyboardEditor_gv_item);
        assertEquals(11, grid.getCount());
        String[] names = editor.getResources().getStringArray(R.array.keyboardCmd);
        assertEquals(names[5], ((TextView) grid.getChildAt(5).findViewById(R.id.keyboardCmd_tv_command)).getText().toString());
        EditText edit = editor.findViewById(R.id.keyboardCmd_et_cmd);
        TextView name = editor.findViewById(R.id.keyboardCmd_tv_cmdName);
        // The editor opens on cell 0, the first command p.
        assertEquals("p", edit.getText().toString());

        tapCell(editor, 5);
        assertEquals(names[5], name.getText().toString());
        assertEquals("4", edit.getText().toString());
        edit.setText("");
        tapCell(editor, 9);
        // Leaving cell 5 with an empty field is refused with a toast, and the editor stays on cell
        // 5.
        assertEquals("指令不能空白", ShadowToast.getTextOfLatestToast());
        assertEquals(names[5], name.getText().toString());
        editor.findViewById(R.id.keyboardEditor_tv_appBarConfirm).performClick();
        // Confirm with an empty command neither finishes nor writes: the stored yellow command,
        // cell 5, is still 4.
        assertFalse(editor.isFinishing());
        assertEquals("4", storedCmd(activity.cmdItem.getId()).getYellow());

        edit.setText("Y1");
        editor.findViewById(R.id.keyboardEditor_tv_appBarConfirm).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("Y1", storedCmd(activity.cmdItem.getId()).getYellow());
        // With the editor destroyed and the looper idle, the test expects the control screen's
        // yellow button to publish the saved Y1 instead of 4.
        controller.pause().stop().destroy();
        idle();
        activity.findViewById(R.id.keyboard_imBtn_yellow).performClick();
        assertEquals("Y1", broker.next());
    }

    @Test
    public void switchingCellsKeepsEveryEditAndAFailedSaveToasts() {
        DBHelper.init(RuntimeEnvironment.getApplication());
        CmdItem stored = new TableCmd().add(new CmdItem(0, 3));
        DBHelper.closeDB();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyboardEditorActivity.class)
                .putExtra(KeyboardEditorActivity.EXTRA_CMD, stored);
        KeyboardEditorActivity editor = Robolectric.buildActivity(KeyboardEditorActivity.class, intent).setup().get();
        EditText edit = editor.findViewById(R.id.keyboardCmd_et_cmd);
        String[] expected = new String[11];
        for (int i = 0; i < 11; i++) {
            expected[i] = "c" + i;
            edit.setText(expected[i]);
            // Each tap on the next cell keeps the text typed for the current one. The last tap
            // wraps to cell 0, so c10 is kept before confirm.
            tapCell(editor, (i + 1) % 11);
        }
        editor.findViewById(R.id.keyboardEditor_tv_appBarConfirm).performClick();
        assertTrue(editor.isFinishing());
        assertArrayEquals(expected, storedCmd(3).getCmdList());

        // No command row is stored under 99, so the save cannot update anything and the editor
        // stays open.
        CmdItem missing = new CmdItem(99, 99);
        editor = Robolectric.buildActivity(KeyboardEditorActivity.class,
                new Intent(intent).putExtra(KeyboardEditorActivity.EXTRA_CMD, missing)).setup().get();
        editor.findViewById(R.id.keyboardEditor_tv_appBarConfirm).performClick();
        assertEquals("無法儲存", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }
}
