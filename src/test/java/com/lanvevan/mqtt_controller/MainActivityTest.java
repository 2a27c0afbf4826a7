/*
 * Runs the control screen against a test broker. connect opens it as a list-row tap would and
 * waits for the loading dialog to close. Tests then press buttons or send touch events to the
 * arrow pad, and read each published command from the broker in order. Status lights and arrow
 * images are checked by the resource id their drawable came from. Each test gets a new broker in
 * setUp and stops it in tearDown.
 */
package com.lanvevan.mqtt_controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanvevan.mqtt_controller.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestBroker broker;

    @Before
    public void setUp() throws Exception {
        broker = new TestBroker();
    }

    @After
    public void tearDown() throws Exception {
        broker.stop();
    }

    static int image(MainActivity activity, int id) {
        // Robolectric's drawable shadow records which resource a drawable was loaded from, so the
        // check compares resource ids, not pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the screen for the broker, as a tap on its row does, and waits for the connection. */
    static MainActivity connect(TestBroker broker) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, broker.storeAndTap(broker.port)).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog is the loading spinner; waitFor then polls until the connection
        // attempt dismisses it.
        assertTrue(loading instanceof ProgressDialog);
        TestBroker.waitFor(() -> !loading.isShowing());
        return activity;
    }

    private static void touch(View pad, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Events are built at the current uptime with no meta state and dispatched straight to the
        // pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void connectDismissesLoadingAndFlashesGreen() throws Exception {
        MainActivity activity = connect(broker);
        TestBroker.waitFor(() -> image(activity, R.id.keyboard_iv_sendOk) == R.mipmap.ic_light_green);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedFirstConnectClosesTheScreen() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
        // the first connect fails and the screen finishes.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, broker.storeAndTap(closedPort)).setup().get();
        TestBroker.waitFor(activity::isFinishing);
    }

    @Test
    public void buttonsPublishTheirCommandsAndNothingWhileDisconnected() throws Exception {
        MainActivity activity = connect(broker);
        activity.findViewById(R.id.keyboard_imBtn_yellow).performClick();
        assertEquals("4", broker.next());
        TestBroker.waitFor(() -> image(activity, R.id.keyboard_iv_sendOk) == R.mipmap.ic_light_green);
        int[] buttons = {R.id.keyboard_imBtn_blue, R.id.keyboard_imBtn_red, R.id.keyboard_imBtn_green,
                R.id.keyboard_imBtn_start, R.id.keyboard_imBtn_pause};
        for (int id : buttons) activity.findViewById(id).performClick();
        // Blue, red, green, start and pause publish 1, 3, 2, x and y, in press order.
        for (String cmd : new String[]{"1", "3", "2", "x", "y"}) assertEquals(cmd, broker.next());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Each press vibrates for 20 ms.
        assertEquals(20, shadowOf(vibrator).getMilliseconds());

        broker.stopServer();
        TestBroker.waitFor(() -> image(activity, R.id.keyboard_iv_sendError) == R.mipmap.ic_light_red);
        activity.findViewById(R.id.keyboard_imBtn_yellow).performClick();
        // A press while disconnected publishes nothing and keeps the red light; after 100 ms of
        // looper time the light returns to normal.
        assertEquals(R.mipmap.ic_light_red, image(activity, R.id.keyboard_iv_sendError));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.mipmap.ic_light_normal, image(activity, R.id.keyboard_iv_sendError));
    }

    @Test
    public void arrowPadPublishesEachNewSectorAndStopOnRelease() throws Exception {
        MainActivity activity = connect(broker);
        View pad = activity.findViewById(R.id.keyboard_imBtn_arrow);
        float w = pad.getWidth(), h = pad.getHeight();
        // A point one tenth down from the top edge is in the up sector.
        touch(pad, MotionEvent.ACTION_DOWN, w / 2, h / 10);
        assertEquals("w", broker.next());
        assertEquals(R.mipmap.ic_arrow_key_up, image(activity, R.id.keyboard_imBtn_arrow));
        touch(pad, MotionEvent.ACTION_MOVE, w / 10, h / 2);
        assertEquals("a", broker.next());
        assertEquals(R.mipmap.ic_arrow_key_left, image(activity, R.id.keyboard_imBtn_arrow));
        touch(pad, MotionEvent.ACTION_UP, w / 10, h / 2);
        // Release sends p, the stop command, and the pad returns to its normal image.
        assertEquals("p", broker.next());
        assertEquals(R.mipmap.ic_arrow_key_normal, image(activity, R.id.keyboard_imBtn_arrow));
    }

    @Test
    public void arrowPadDeadZoneRepeatsAndLeavingThePad() throws Exception {
        MainActivity activity = connect(broker);
        View pad = activity.findViewById(R.id.keyboard_imBtn_arrow);
        float w = pad.getWidth(), h = pad.getHeight();
        // The centre is a dead zone: nothing is sent while the pad is at rest.
        touch(pad, MotionEvent.ACTION_DOWN, w / 2 + w / 20 - 1, h / 2);
        touch(pad, MotionEvent.ACTION_MOVE, w * 0.9f, h / 2);
        // The touch is still in the right sector, so d is not sent again.
        touch(pad, MotionEvent.ACTION_MOVE, w * 0.95f, h / 2 + 5);
        touch(pad, MotionEvent.ACTION_MOVE, w / 2, h * 0.9f);
        // Leaving the pad counts as a release and sends p; the second move outside sends nothing
        // more.
        touch(pad, MotionEvent.ACTION_MOVE, w / 2, h * 1.5f);
        touch(pad, MotionEvent.ACTION_MOVE, w / 2, h * 1.6f);
        touch(pad, MotionEvent.ACTION_MOVE, w / 2, h / 10);
        // Cancel, like release, sends p.
        touch(pad, MotionEvent.ACTION_CANCEL, w / 2, h / 10);
        for (String cmd : new String[]{"d", "s", "p", "w", "p"}) assertEquals(cmd, broker.next());
        // No further command arrives within 300 ms, so no sector was sent twice.
        assertNull(broker.received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void backKeyAndAppBarBackDisconnectAndFinish() throws Exception {
        // Closed by the system, without either back path, the screen still leaves the broker.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, broker.storeAndTap(broker.port)).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestBroker.waitFor(() -> !loading.isShowing());
        closed.pause().stop().destroy();
        // The destroyed screen's connection is gone once the broker lists just one client.
        TestBroker.waitFor(() -> broker.server.listConnectedClients().size() == 1);

        MainActivity activity = connect(broker);
        // Back is consumed by the screen, which then disconnects and finishes.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        TestBroker.waitFor(activity::isFinishing);

        MainActivity second = connect(broker);
        second.findViewById(R.id.main_imBtn_appBarBack).performClick();
        TestBroker.waitFor(second::isFinishing);
    }
}
