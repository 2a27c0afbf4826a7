/*
 * Runs an in-process Moquette MQTT broker on a free localhost port, with a Paho client subscribed
 * to the team topic whose payloads land in a queue that tests read through next(). storeAndTap
 * writes a broker row and a command row through the app's tables, hands the app a real MqttService
 * binder, and taps the newest broker row to get the Intent for MainActivity. waitFor pumps the
 * main looper so that callbacks posted there run while the test polls. Callers call stop at the
 * end, which closes the subscriber before the broker; stopServer may also be called earlier, and
 * later calls do nothing.
 */
package com.lanvevan.mqtt_controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;


import com.lanvevan.mqtt_controller.activity.BrokerListActivity;
import com.lanvevan.mqtt_controller.activity.MainActivity;
import com.lanvevan.mqtt_controller.item.CmdItem;
import com.lanvevan.mqtt_controller.item.MqttItem;
import com.lanvevan.mqtt_controller.sql.DBHelper;
import com.lanvevan.mqtt_controller.sql.TableCmd;
import com.lanvevan.mqtt_controller.sql.TableMqtt;

import io.moquette.broker.Server;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A real Moquette broker on 127.0.0.1, a second client on the team's topic, and the app's broker row. */
public class TestBroker {
    public static final String TOPIC = "/ME301/07/cmd";
    /**
     * Filled on Paho's callback thread and drained on the test thread, hence a blocking,
     * thread-safe queue.
     */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    public final int port;
    public final Server server = new Server();
    private final MqttClient subscriber;
    private boolean running = true;

    public TestBroker() throws Exception {
        // Port 0 lets the system pick a free port; the probe socket closes when the try block
        // ends, so Moquette can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        // No websocket listener, anonymous clients allowed so neither the app nor the subscriber
        // needs credentials, no persistence so each broker starts empty, and telemetry off.
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        server.startServer(config);
        // The client id carries the port, so brokers in one run do not share an id;
        // MemoryPersistence keeps Paho from using its default file store.
        subscriber = new MqttClient("tcp://127.0.0.1:" + port, "subscriber" + port, new MemoryPersistence());
        subscriber.connect();
        // QoS 0 subscription; each payload is decoded as UTF-8 and queued.
        subscriber.subscribe(TOPIC, 0, (topic, message) -> received.add(new String(message.getPayload(), "UTF-8")));
    }

    public String next() throws InterruptedException {
        // Returns null after five seconds with no message, so a missing publish shows up as a
        // failed assertion rather than a hang.
        return received.poll(5, TimeUnit.SECONDS);
    }

    public void stopServer() {
        // The running flag makes a second call harmless, so a test can stop the broker early and
        // stop() can still run afterwards.
        if (running) server.stopServer();
        running = false;
    }

    public void stop() throws Exception {
        // No quiesce time, a 100 ms disconnect timeout, and no DISCONNECT packet sent; the client
        // is closed before the broker goes down.
        subscriber.disconnectForcibly(0, 100, false);
        subscriber.close();
        stopServer();
    }

    /** Stores the broker as the add form would and returns the Intent that tapping its row starts. */
    public Intent storeAndTap(int port) {
        Application app = RuntimeEnvironment.getApplication();
        DBHelper.init(app);
        // The stored item returned by add supplies the uid that is passed into the CmdItem for the
        // command row.
        MqttItem item = new TableMqtt().add(new MqttItem(0, "test", "127.0.0.1", port, "07"));
        new TableCmd().add(new CmdItem(0, item.getUid()));
        DBHelper.closeDB();
        // Android's part: the manifest's MqttService, bound when the client asks for it.
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        // Robolectric does not start services on bind by itself; registering this binder for the
        // MqttService component makes the app's bind to it receive the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        BrokerListActivity list = Robolectric.buildActivity(BrokerListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.brokerList_lv_broker);
        // getChildAt indexes laid-out children, not adapter positions, so this relies on every row
        // being laid out, with the last child being the row just added.
        listView.getChildAt(listView.getCount() - 1).findViewById(R.id.itemMqtt_ll_root).performClick();
        // Robolectric records the started activity instead of launching it; the Intent is returned
        // so the caller can build MainActivity with it.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Once the ten-second wall-clock deadline passes with the condition still false, the
            // test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs the tasks posted to the main looper, and the sleep gives the broker and
            // Paho threads time to deliver between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
