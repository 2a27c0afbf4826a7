/*
 * Drives the broker list screen under Robolectric. It stores brokers straight into the database,
 * opens the activity, taps views, and checks what the list, form, dialogs, toasts and tables show.
 * Each database access goes through db, which opens the shared helper before the query and closes
 * it after, so test writes land before or between screen actions. idle runs pending main-looper
 * work after each tap, so dialogs and list updates are visible to the next assertion. Rows are
 * compared as pipe-joined cell texts built by row and shown.
 */
package com.lanvevan.mqtt_controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.mqtt_controller.activity.BrokerListActivity;
import com.lanvevan.mqtt_controller.item.CmdItem;
import com.lanvevan.mqtt_controller.item.MqttItem;
import com.lanvevan.mqtt_controller.sql.DBHelper;
import com.lanvevan.mqtt_controller.sql.TableCmd;
import com.lanvevan.mqtt_controller.sql.TableMqtt;
import com.lanvevan.view.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class BrokerListActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BrokerListActivity activity;

    /**
     * Runs every task queued on the main looper, so posted UI work finishes before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() {
        // setup carries the activity through create, start and resume, so its list is drawn from
        // whatever the database holds at this moment.
        activity = Robolectric.buildActivity(BrokerListActivity.class, new Intent(app, BrokerListActivity.class)).setup().get();
        idle();
    }

    /**
     * The finally block closes the database even when the query throws an assertion error, so a
     * failed check leaves no open helper behind.
     */
    private <T> T db(Supplier<T> query) {
        DBHelper.init(app);
        try {
            return query.get();
        } finally {
            DBHelper.closeDB();
        }
    }

    /**
     * Adds one broker on port 1883 plus cmdRows command rows keyed by its new uid. It returns the
     * uid of the item that add hands back, not the 0 passed in.
     */
    private long store(String team, String name, String ip, int cmdRows) {
        return db(() -> {
            long uid = new TableMqtt().add(new MqttItem(0, name, ip, 1883, team)).getUid();
            for (int i = 0; i < cmdRows; i++) new TableCmd().add(new CmdItem(0, uid));
            return uid;
        });
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a row or button with no
        // listener fails here.
        assertTrue(view.performClick());
        idle();
    }

    private boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private ListView list() {
        return activity.findViewById(R.id.brokerList_lv_broker);
    }

    /** The texts of a list row as shown: team|name|server|port. */
    private String row(int position) {
        ViewGroup row = (ViewGroup) list().getChildAt(position);
        String texts = "";
        for (int i = 0; i < row.getChildCount(); i++) texts += (i == 0 ? "" : "|") + ((TextView) row.getChildAt(i)).getText();
        return texts;
    }

    private String shown(String team, String name, String ip) {
        return team + "|" + name + "|" + app.getString(R.string.addBrokerServerTitle) + "\n" + ip
                + "|" + app.getString(R.string.addBrokerPortTitle) + "\n1883";
    }

    /** Opens the add form if needed, then the dialog behind a form row. */
    private Dialog dialog(int formRow, String tag) {
        if (!visible(R.id.addBroker_ll_root)) click(R.id.brokerList_imBtn_add);
        click(formRow);
        // The dialog fragment is found by the tag it was shown with, so tag must match the one the
        // activity uses.
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String[] rows(WheelView wheel) {
        String[] rows = new String[wheel.getChildCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = ((TextView) wheel.getChildAt(i)).getText().toString();
        return rows;
    }

    private static String centre(WheelView wheel) {
        // Five rows are drawn, so child 2 is the centred, selected value.
        return rows(wheel)[2];
    }

    /** Drags the wheel upward by the given rows (downward when negative). */
    private static void drag(WheelView wheel, int rows) {
        // row uses integer division, so a wheel 503 px tall gives rows of 100 px. The press starts
        // at 250 px, the middle of the centre row, and rows = 3 moves it to -50 px.
        float row = wheel.getHeight() / 5, y = 2.5f * row;
        assertTrue(row > 0);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        idle();
    }

    @Test
    public void listShowsStoredBrokersWithTeamNameServerAndPort() {
        store("07", "Lab", "127.0.0.1", 1);
        store("TA", "Office", "127.0.0.2", 1);
        open();
        // Brokers appear in the order they were stored.
        assertEquals(2, list().getCount());
        assertEquals(shown("07", "Lab", "127.0.0.1"), row(0));
        assertEquals(shown("TA", "Office", "127.0.0.2"), row(1));
    }

    @Test
    public void addFormOpensBackReturnsBackOnListFinishesAndFiveAreRefused() {
        open();
        click(R.id.brokerList_imBtn_add);
        assertTrue(visible(R.id.addBroker_ll_root));
        assertFalse(visible(R.id.brokerList_ll_root));
        assertTrue(visible(R.id.brokerList_imBtn_appBarBack));
        assertTrue(visible(R.id.brokerList_tv_appBarConfirm));
        assertTrue(back());
        assertFalse(visible(R.id.addBroker_ll_root));
        assertTrue(visible(R.id.brokerList_ll_root));
        assertFalse(visible(R.id.brokerList_tv_appBarConfirm));
        click(R.id.brokerList_imBtn_add);
        click(R.id.brokerList_imBtn_appBarBack);
        assertFalse(visible(R.id.addBroker_ll_root));
        assertFalse(visible(R.id.brokerList_imBtn_appBarBack));

        // The five brokers are stored after the screen opened, so the refusal shows the add check
        // counts stored rows at tap time.
        for (int i = 1; i <= 5; i++) store("0" + i, "b" + i, "127.0.0.1", 1);
        click(R.id.brokerList_imBtn_add);
        assertEquals("已經新增5個囉！", ShadowToast.getTextOfLatestToast());
        assertTrue(visible(R.id.brokerList_ll_root));
        // Back on the list, with no form open, finishes the activity.
        assertTrue(back());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void teamDialogStartsOnTaConfirmWritesTeamAndTopicCancelWritesNothing() {
        open();
        String topic = text(R.id.addBroker_tv_topic);
        Dialog dialog = dialog(R.id.addBroker_rl_teamNumber, "EditTeamDialog");
        // The drag moves the wheel, then cancel must throw that choice away: the form keeps TA and
        // the topic line is unchanged.
        drag(dialog.findViewById(R.id.editTeam_wheel_team), 3);
        click(dialog.findViewById(R.id.editTeam_tv_cancel));
        assertFalse(dialog.isShowing());
        assertEquals("TA", text(R.id.addBroker_tv_teamNumber));
        assertEquals(topic, text(R.id.addBroker_tv_topic));

        dialog = dialog(R.id.addBroker_rl_teamNumber, "EditTeamDialog");
        WheelView wheel = dialog.findViewById(R.id.editTeam_wheel_team);
        // Reopened after cancel, the wheel still starts on the form's TA.
        assertEquals("TA", centre(wheel));
        drag(wheel, 5);
        assertEquals("5", centre(wheel));
        click(dialog.findViewById(R.id.editTeam_tv_confirm));
        assertFalse(dialog.isShowing());
        // Wheel value 5 is written zero-padded to two digits and is also rebuilt into the topic
        // under the team title.
        assertEquals("05", text(R.id.addBroker_tv_teamNumber));
        assertEquals(app.getString(R.string.addBrokerTeamTitle) + "/ME301/05/cmd", text(R.id.addBroker_tv_topic));
    }

    @Test
    public void nameDialogToastsOnEmptyAndStaysOpenConfirmWritesName() {
        open();
        Dialog dialog = dialog(R.id.addBroker_rl_name, "EditNameDialog");
        TextView name = dialog.findViewById(R.id.editName_et_name);
        // Clearing the field first makes sure confirm sees an empty name, whatever text the field
        // starts with.
        name.setText("");
        click(dialog.findViewById(R.id.editName_tv_confirm));
        assertEquals("名稱不能空白唷！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("Robot lab");
        click(dialog.findViewById(R.id.editName_tv_confirm));
        assertFalse(dialog.isShowing());
        assertEquals("Robot lab", text(R.id.addBroker_tv_name));
    }

    @Test
    public void serverDialogStartsOnFormPartsConfirmWritesTheDottedWheels() {
        open();
        Dialog dialog = dialog(R.id.addBroker_rl_server, "EditServerDialog");
        int[] ids = {R.id.editServer_wheel_ip01, R.id.editServer_wheel_ip02, R.id.editServer_wheel_ip03, R.id.editServer_wheel_ip04};
        // Each wheel spans 0 to 255. So 256 rows on the first wheel is a full turn back to 127, 2
        // and 3 move the second and third wheels up from 0, and -1 takes the fourth from 1 to 0.
        int[] turns = {256, 2, 3, -1};
        String[] start = new String[4], turned = new String[4];
        for (int i = 0; i < 4; i++) {
            WheelView wheel = dialog.findViewById(ids[i]);
            start[i] = centre(wheel);
            drag(wheel, turns[i]);
            turned[i] = centre(wheel);
        }
        assertArrayEquals(new String[]{"127", "0", "0", "1"}, start);
        assertArrayEquals(new String[]{"127", "2", "3", "0"}, turned);
        click(dialog.findViewById(R.id.editServer_tv_confirm));
        assertFalse(dialog.isShowing());
        assertEquals("127.2.3.0", text(R.id.addBroker_tv_server));
    }

    @Test
    public void portDialogStartsOnFormPortConfirmWritesTurnedPort() {
        open();
        Dialog dialog = dialog(R.id.addBroker_rl_port, "EditPortDialog");
        WheelView wheel = dialog.findViewById(R.id.editPort_wheel_port);
        assertEquals("1883", centre(wheel));
        // Negative rows drag downward, lowering 1883 by two to 1881.
        drag(wheel, -2);
        assertEquals("1881", centre(wheel));
        click(dialog.findViewById(R.id.editPort_tv_confirm));
        assertFalse(dialog.isShowing());
        assertEquals("1881", text(R.id.addBroker_tv_port));
    }

    @Test
    public void confirmStoresBrokerWithDefaultCommandsAndAppendsItsRow() {
        open();
        for (int i = 0; i < 2; i++) {
            click(R.id.brokerList_imBtn_add);
            click(R.id.brokerList_tv_appBarConfirm);
            assertTrue(visible(R.id.brokerList_ll_root));
            assertEquals(shown("TA", "", "127.0.0.1"), row(i));
        }
        List<MqttItem> stored = db(() -> new TableMqtt().getList());
        assertEquals(2, stored.size());
        // Distinct uids show that each confirm makes a new row rather than overwriting the first.
        assertTrue(stored.get(0).getUid() != stored.get(1).getUid());
        for (MqttItem item : stored) {
            assertEquals("TA|127.0.0.1|1883", item.getTeam() + "|" + item.getIp() + "|" + item.getPort());
            CmdItem cmd = db(() -> new TableCmd().get(item.getUid()));
            // The command row is keyed by the broker's uid and holds eleven default commands in
            // this order.
            assertEquals(item.getUid(), cmd.getId());
            assertArrayEquals(new String[]{"p", "w", "a", "s", "d", "4", "1", "2", "3", "x", "y"}, cmd.getCmdList());
        }
    }

    @Test
    public void editTapDeletesBrokerAndItsCommandsFinishRereadsEmptyToasts() {
        open();
        click(R.id.brokerList_imBtn_edit);
        // With no brokers, edit only toasts, and the finish bar stays hidden.
        assertEquals("沒有可以修改的喔！", ShadowToast.getTextOfLatestToast());
        assertFalse(visible(R.id.brokerList_ll_finish));
        click(R.id.brokerList_imBtn_add);
        click(R.id.brokerList_tv_appBarConfirm);
        assertEquals(shown("TA", "", "127.0.0.1"), row(0));
        long gone = store("03", "Old", "127.0.0.3", 2);
        long kept = store("04", "New", "127.0.0.4", 1);
        // Brokers 03 and 04 were stored after the list was drawn, so entering edit mode must
        // re-read the table for row 1 to be 03.
        click(R.id.brokerList_imBtn_edit);
        assertTrue(visible(R.id.brokerList_ll_finish));
        // In edit mode, a tap on a row's edit layout deletes that broker at once along with both
        // of its command rows, and 04 moves up into row 1.
        click(list().getChildAt(1).findViewById(R.id.itemEditMqtt_ll_root));
        assertEquals(2, list().getCount());
        assertEquals(shown("04", "New", "127.0.0.4"), row(1));
        assertFalse(db(() -> new TableCmd().isExist(gone)));
        assertTrue(db(() -> new TableCmd().isExist(kept)));
        assertEquals(2L, (long) db(() -> new TableMqtt().getCount()));
        click(R.id.brokerList_imBtn_finish);
        assertTrue(visible(R.id.brokerList_ll_add));
        // After finish, the rows use the normal item layout again, identified by their root id.
        assertEquals(R.id.itemMqtt_ll_root, list().getChildAt(1).getId());
        assertEquals(shown("04", "New", "127.0.0.4"), row(1));
    }

    @Test
    public void wheelsMapTaAt37WrapRestyleAroundCurrentAndClampFormValues() {
        open();
        Dialog dialog = dialog(R.id.addBroker_rl_teamNumber, "EditTeamDialog");
        WheelView wheel = dialog.findViewById(R.id.editTeam_wheel_team);
        // The team wheel lists 1 to 36 with TA after 36 and wraps, so TA is centred with 35 and 36
        // above it and 1 and 2 below.
        assertArrayEquals(new String[]{"35", "36", "TA", "1", "2"}, rows(wheel));
        drag(wheel, 1);
        TextView centre = (TextView) wheel.getChildAt(2), next = (TextView) wheel.getChildAt(3), last = (TextView) wheel.getChildAt(4);
        assertEquals(app.getColor(R.color.bgTeamNumber), centre.getCurrentTextColor());
        // The centred row takes the team colour, and text shrinks row by row away from it.
        assertTrue(centre.getTextSize() > next.getTextSize() && next.getTextSize() > last.getTextSize());
        click(dialog.findViewById(R.id.editTeam_tv_confirm));
        assertEquals("01", text(R.id.addBroker_tv_teamNumber));
        dialog = dialog(R.id.addBroker_rl_teamNumber, "EditTeamDialog");
        wheel = dialog.findViewById(R.id.editTeam_wheel_team);
        assertEquals("1", centre(wheel));
        drag(wheel, -1);
        click(dialog.findViewById(R.id.editTeam_tv_confirm));
        assertEquals("TA", text(R.id.addBroker_tv_teamNumber));

        view(R.id.addBroker_tv_port).setText("30000");
        dialog = dialog(R.id.addBroker_rl_port, "EditPortDialog");
        // 30000 is above the wheel's range, so it opens on its top value 25536, with 0 and 1
        // wrapping in below.
        assertArrayEquals(new String[]{"25534", "25535", "25536", "0", "1"}, rows(dialog.findViewById(R.id.editPort_wheel_port)));
        click(dialog.findViewById(R.id.editPort_tv_cancel));
        view(R.id.addBroker_tv_server).setText("300.-5.0.1");
        dialog = dialog(R.id.addBroker_rl_server, "EditServerDialog");
        // Out-of-range parts are clamped: 300 opens at 255 and -5 opens at 0.
        assertEquals("255", centre(dialog.findViewById(R.id.editServer_wheel_ip01)));
        assertEquals("0", centre(dialog.findViewById(R.id.editServer_wheel_ip02)));
    }

    @Test
    public void tablesGetNewestCmdOfAnIdDeleteAllIsTrueOnEmptyTableAndReadersCloseTheirCursors() {
        db(() -> {
            TableCmd cmd = new TableCmd();
            // delete reports true even when the table is already empty.
            assertTrue(new TableMqtt().delete());
            assertNull(cmd.get(9));
            cmd.add(new CmdItem(0, 9));
            CmdItem newer = cmd.add(new CmdItem(0, 9, "q", "w", "a", "s", "d", "4", "1", "2", "3", "x", "y"));
            cmd.add(new CmdItem(0, 8));
            // Two command rows share id 9. get returns the later one, whose stop command q differs
            // from the default p.
            assertEquals(newer.getUid(), cmd.get(9).getUid());
            assertEquals("q", cmd.get(9).getStop());

            // Every reader closes its cursor, so no cursor window is left open.
            TableMqtt mqtt = new TableMqtt();
            mqtt.add(new MqttItem(0, "n", "127.0.0.1", 1883, "TA"));
            // The count is taken after the inserts, so only errors raised by the reader calls
            // below can change it.
            int open = ShadowCloseGuard.getErrors().size();
            cmd.getList(); cmd.get(); cmd.isExist(9); cmd.getCount(); cmd.delete();
            mqtt.getList(); mqtt.get(); mqtt.isExist("TA"); mqtt.getCount();
            assertEquals(open, ShadowCloseGuard.getErrors().size());
            return null;
        });
    }
}
