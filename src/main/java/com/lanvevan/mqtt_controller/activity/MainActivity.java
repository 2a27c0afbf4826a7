/*
 * Runs an MQTT remote-control screen. It reads a broker record from the launching intent and loads
 * that broker's command set from the database. It then connects a Paho Android client over TCP and
 * publishes the command string bound to each keyboard button to a team topic. Button clicks and
 * the arrow touch listener reach publish, and a shared Handler briefly lights a green or red
 * indicator to show the result. Leaving goes through disconnect, which sets the callback's
 * isDisconnecting flag; connectionLost finishes the activity when it sees that flag. A broadcast
 * from the keyboard editor reloads the command set without reconnecting.
 */
package com.lanvevan.mqtt_controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.library.utils.activity.JActivity;
import com.lanvevan.library.utils.log.JLog;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.dialog.LoadingDialog;
import com.lanvevan.mqtt_controller.dialog.MainSettingsDialog;
import com.lanvevan.mqtt_controller.item.CmdItem;
import com.lanvevan.mqtt_controller.item.MqttItem;
import com.lanvevan.mqtt_controller.listener.ArrowTouchListener;
import com.lanvevan.mqtt_controller.sql.DBHelper;
import com.lanvevan.mqtt_controller.sql.TableCmd;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MainActivity extends JActivity {
    /**
     * Passed to every JLog.d call here and returned by setDebug, so debug logging is on for this
     * screen.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "MainActivity";
    /**
     * Key under which onCreate expects a Parcelable MqttItem; without it mqttItem is null and
     * onCreate fails at getUid().
     */
    public static final String EXTRA_MQTT = "com.lanvevan.mqtt_controller.EXTRA_MQTT";
    /**
     * toMode shows the keyboard layout for this value and hides it for PAGE_JOYSTICK, and the
     * current value is handed to MainSettingsDialog.
     */
    public static final int PAGE_KEYBOARD = 0;
    public static final int PAGE_JOYSTICK = 1;

    /**
     * Modes for MyMqttActionListener; its onSuccess and onFailure switch on them to choose the
     * reaction to a finished client action.
     */
    private static final int MQTT_ACTION_CONNECT = 0;
    private static final int MQTT_ACTION_DISCONNECT = 1;
    private static final int MQTT_ACTION_SUBSCRIBE = 2;
    private static final int MQTT_ACTION_PUBLISH = 3;

    /**
     * Loaded by getFonts, which must run before findViews applies it to the app bar title.
     */
    public Typeface FONT_THIN;

    private Vibrator vibrator;
    private MyBroadcastReceiver myBroadcastReceiver;
    private MainSettingsDialog mainSettingsDialog;
    private LoadingDialog loadingDialog;
    private TextView tv_appBarTitle;
    private ImageButton imBtn_appBarBack;
    private ImageButton imBtn_appBarSetting;

    /**
     * Created on the main thread when the activity is built; it runs the delayed resets that
     * switch the indicator lights back to normal.
     */
    private Handler lightHandler = new Handler();

    private int page = PAGE_KEYBOARD;
    private MqttItem mqttItem;
    /**
     * Holds the command string for each keyboard button; MyBroadcastReceiver replaces the whole
     * object after an editor update.
     */
    public CmdItem cmdItem;
    public KeyboardViewHolder keyboardViewHolder;

    private MqttAndroidClient mqttClient;
    /**
     * One listener instance is shared by every publish, since the publish reaction needs no
     * per-message state.
     */
    private MyMqttActionListener publishActionListener;
    private MyMqttCallBack myMqttCallBack;

    /**
     * publishTopic, server and clientId are all built once in onCreate from mqttItem and the
     * device.
     */
    private String publishTopic;
    private String server;
    private String clientId;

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
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step depends on this record, so the activity must be started with EXTRA_MQTT
        // set.
        mqttItem = getIntent().getParcelableExtra(EXTRA_MQTT);

        // The database is opened only for this read and closed right after; MyBroadcastReceiver
        // repeats the same open, read, close pattern.
        DBHelper.init(jActivity);

        TableCmd tableCmd = new TableCmd();
        cmdItem = tableCmd.get(mqttItem.getUid());

        DBHelper.closeDB();

        // getFonts must precede findViews, which applies FONT_THIN, and createDialog must precede
        // connect, which shows loadingDialog.
        getFonts();
        createDialog();
        findViews();

        regBroadcast();

        server = String.format(Locale.getDefault(), "tcp://%s:%d", mqttItem.getIp(), mqttItem.getPort());
        // A serial of ABC123 and a wlan0 address of a1b2c3d4e5f6 give
        // "ABC123_a1b2c3d4e5f6_MqttController".
        clientId = Build.SERIAL + "_" + getMacAddr() + "_" + "MqttController";
        // A team value of 7 gives the topic "/ME301/7/cmd".
        publishTopic = String.format(Locale.getDefault(), "/ME301/%s/cmd", mqttItem.getTeam());

        JLog.d(DEBUG, TAG, "Server: " + server + ", ClientId: " + clientId);

        mqttClient = new MqttAndroidClient(getApplicationContext(), server, clientId);
        // The callback is kept in myMqttCallBack because the back paths and onDestroy read its
        // isDisconnecting flag.
        mqttClient.setCallback(myMqttCallBack = new MyMqttCallBack());

        publishActionListener = new MyMqttActionListener(MQTT_ACTION_PUBLISH);

        // Called last, because the connect and callback handlers touch keyboardViewHolder and
        // loadingDialog, which must already exist.
        connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegBroadcast();
        // A screen closed without the back path, by the system for example, still disconnects
        // and lets go of the service.
        if (!myMqttCallBack.isDisconnecting) {
            disconnect();
        }
        // Releases what MqttAndroidClient holds on the Paho Android service for this client.
        mqttClient.unregisterResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isCaught;
        // Back is always consumed, so the system does not close the screen. The screen closes
        // later, when connectionLost sees the flag, and repeated presses skip disconnect once it
        // is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JLog.d(DEBUG, TAG, "onKeyDown: BACK");
            isCaught = true;
            if(!myMqttCallBack.isDisconnecting) {
                disconnect();
            }
        } else {
            isCaught = super.onKeyDown(keyCode, event);
        }
        return isCaught;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies fullscreen flags whenever the window regains focus, for example after a dialog
        // closes.
        if (hasFocus) {
            setTheme(false);
        }
    }

    /**
     * The receiver object is reused if it already exists. A registration failure is only printed,
     * which leaves the screen without editor updates.
     */
    private void regBroadcast() {
        if (myBroadcastReceiver == null) {
            myBroadcastReceiver = new MyBroadcastReceiver();
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(KeyboardEditorActivity.ACTION_UPDATE);
            registerReceiver(myBroadcastReceiver, filter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void unRegBroadcast() {
        if (myBroadcastReceiver != null) {
            try {
                unregisterReceiver(myBroadcastReceiver);
                // The field is cleared only after a successful unregister, so a failed attempt
                // keeps the reference.
                myBroadcastReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void toMode(int page) {
        // PAGE_JOYSTICK hides the keyboard layout and PAGE_KEYBOARD shows it. Any other value
        // changes no visibility but is still stored in page.
        if (page == PAGE_JOYSTICK) {
            keyboardViewHolder.rl_root.setVisibility(View.GONE);
        } else if (page == PAGE_KEYBOARD) {
            keyboardViewHolder.rl_root.setVisibility(View.VISIBLE);
        }
        this.page = page;
    }

    /**
     * Only PAGE_KEYBOARD starts the editor, passing the current cmdItem. The editor reports saved
     * changes back through ACTION_UPDATE.
     */
    public void toEditor(int page) {
        if (page == PAGE_JOYSTICK) {

        } else if (page == PAGE_KEYBOARD) {
            Intent intent = new Intent(this, KeyboardEditorActivity.class);
            intent.putExtra(KeyboardEditorActivity.EXTRA_CMD, cmdItem);
            startActivity(intent);
        }
    }

    public void publish(String cmd) {
        try {
            // While the client is not connected, the command is dropped and the red light flashes
            // for 100 ms instead.
            if (!mqttClient.isConnected()) {
                keyboardViewHolder.iv_sendError.setImageResource(R.mipmap.ic_light_red);
                lightHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyboardViewHolder.iv_sendError.setImageResource(R.mipmap.ic_light_normal);
                    }
                }, 100);

            } else {
                JLog.d(DEBUG, TAG, "publish: " + cmd);

                MqttMessage message = new MqttMessage();
                // The payload is the UTF-8 bytes of the command, sent at QoS 0 without retain. The
                // call is asynchronous, so success shows up later as a 150 ms green flash from
                // publishActionListener.
                message.setPayload(cmd.getBytes("UTF-8"));
                message.setQos(0);
                message.setRetained(false);

                mqttClient.publish(publishTopic, message, null, publishActionListener);
            }
        } catch (MqttException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void subscribe() {

    }

    private void disconnect() {
        try {
            // The flag is set before the call so that the connectionLost which follows sees it; it
            // stays set even if disconnect throws.
            myMqttCallBack.isDisconnecting = true;
            mqttClient.disconnect();
        } catch (MqttException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void connect() {
        // The loading dialog cannot be cancelled and stays up until MyMqttActionListener dismisses
        // it on connect success or failure.
        if (loadingDialog != null) {
            loadingDialog.show(getFragmentManager(), "LoadingDialog");
        }
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // With automatic reconnect the client re-establishes a lost link by itself and
        // connectComplete fires again. The activity never calls connect a second time.
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(true);

        try {
            mqttClient.connect(mqttConnectOptions, null, new MyMqttActionListener(MQTT_ACTION_CONNECT));
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the interface named wlan0 and hex-encodes its hardware address. It returns "" when
     * wlan0 has no address, and the initial string when no wlan0 exists or enumeration throws.
     */
    private String getMacAddr() {
        String macSerial = "020000000000";
        try {
            //get all the interfaces
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                //find the wlan
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking turns each signed byte into 0..255 so it prints as exactly two
                    // lowercase hex digits, e.g. -1 becomes 255 and then "ff".
                    res1.append(String.format("%02x", b & 0xFF));
                }

                //now get the android mac address
                macSerial = res1.toString();
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

    private void setTheme(boolean isFirstTime) {
        final View decorView = getWindow().getDecorView();

        int uiOptions;

        // API 21 and up adds immersive sticky to the fullscreen flags, API 16 to 20 gets the flags
        // without it, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else if (Build.VERSION.SDK_INT >= 16) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            return;
        }

        decorView.setSystemUiVisibility(uiOptions);

        if (isFirstTime) {
            decorView.setOnSystemUiVisibilityChangeListener(new MySystemUiVisibilityChangeListener());
        }
    }

    private void createDialog() {
        // Made non-cancelable so the user cannot dismiss it while the first connect is pending.
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.setCancelable(false);
    }

    private void getFonts() {
        FONT_THIN = Typeface.createFromAsset(getAssets(), "fonts/noto_thin.ttf");
    }

    private void findViews() {
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        tv_appBarTitle = (TextView) findViewById(R.id.main_tv_appBarTitle);
        tv_appBarTitle.setTypeface(FONT_THIN);

        imBtn_appBarBack = (ImageButton) findViewById(R.id.main_imBtn_appBarBack);
        // Each button gets its own MyClickListener, and its onClick tells them apart by view id.
        imBtn_appBarBack.setOnClickListener(new MyClickListener());

        imBtn_appBarSetting = (ImageButton) findViewById(R.id.main_imBtn_appBarSetting);
        imBtn_appBarSetting.setOnClickListener(new MyClickListener());

        keyboardViewHolder = new KeyboardViewHolder();
        keyboardViewHolder.rl_root = (RelativeLayout) findViewById(R.id.keyboard_rl_root);

        keyboardViewHolder.imBtn_arrow = (ImageButton) findViewById(R.id.keyboard_imBtn_arrow);
        // ArrowTouchListener receives this activity, which exposes publish, cmdItem and
        // keyboardViewHolder publicly.
        keyboardViewHolder.imBtn_arrow.setOnTouchListener(new ArrowTouchListener(this));

        keyboardViewHolder.imBtn_yellow = (ImageButton) findViewById(R.id.keyboard_imBtn_yellow);
        keyboardViewHolder.imBtn_yellow.setOnClickListener(new MyClickListener());
        keyboardViewHolder.imBtn_blue = (ImageButton) findViewById(R.id.keyboard_imBtn_blue);
        keyboardViewHolder.imBtn_blue.setOnClickListener(new MyClickListener());
        keyboardViewHolder.imBtn_red = (ImageButton) findViewById(R.id.keyboard_imBtn_red);
        keyboardViewHolder.imBtn_red.setOnClickListener(new MyClickListener());
        keyboardViewHolder.imBtn_green = (ImageButton) findViewById(R.id.keyboard_imBtn_green);
        keyboardViewHolder.imBtn_green.setOnClickListener(new MyClickListener());

        keyboardViewHolder.imBtn_pause = (ImageButton) findViewById(R.id.keyboard_imBtn_pause);
        keyboardViewHolder.imBtn_pause.setOnClickListener(new MyClickListener());
        keyboardViewHolder.imBtn_start = (ImageButton) findViewById(R.id.keyboard_imBtn_start);
        keyboardViewHolder.imBtn_start.setOnClickListener(new MyClickListener());

        keyboardViewHolder.iv_sendError = (ImageView) findViewById(R.id.keyboard_iv_sendError);
        keyboardViewHolder.iv_sendOk = (ImageView) findViewById(R.id.keyboard_iv_sendOk);

    }

    /**
     * Groups the keyboard page views so toMode, publish and the MQTT callbacks can reach them
     * through one reference.
     */
    public class KeyboardViewHolder {
        RelativeLayout rl_root;
        ImageView iv_sendError;
        ImageView iv_sendOk;
        public ImageButton imBtn_arrow;
        public ImageButton imBtn_yellow;
        public ImageButton imBtn_blue;
        public ImageButton imBtn_red;
        public ImageButton imBtn_green;
        public ImageButton imBtn_pause;
        public ImageButton imBtn_start;
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_imBtn_appBarBack:
                    // The app bar back button takes the same guarded disconnect path as the
                    // hardware back key.
                    if(!myMqttCallBack.isDisconnecting) {
                        disconnect();
                    }
                    break;
                case R.id.main_imBtn_appBarSetting:
                    mainSettingsDialog = MainSettingsDialog.newInstance(page);
                    mainSettingsDialog.show(getFragmentManager(), "MainSettingsDialog");
                    break;
                case R.id.keyboard_imBtn_yellow:
                    publish(cmdItem.getYellow());
                    // The 20 ms vibration runs after every color, start and pause press, whether
                    // or not publish actually sent anything.
                    vibrator.vibrate(20);
                    break;
                case R.id.keyboard_imBtn_blue:
                    publish(cmdItem.getBlue());
                    vibrator.vibrate(20);
                    break;
                case R.id.keyboard_imBtn_red:
                    publish(cmdItem.getRed());
                    vibrator.vibrate(20);
                    break;
                case R.id.keyboard_imBtn_green:
                    publish(cmdItem.getGreen());
                    vibrator.vibrate(20);
                    break;
                case R.id.keyboard_imBtn_start:
                    publish(cmdItem.getStart());
                    vibrator.vibrate(20);
                    break;
                case R.id.keyboard_imBtn_pause:
                    publish(cmdItem.getPause());
                    vibrator.vibrate(20);
                    break;
            }
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case KeyboardEditorActivity.ACTION_UPDATE:
                    // On an editor update, cmdItem is re-read for the same broker uid, so later
                    // presses send the new bindings over the existing connection.
                    DBHelper.init(jActivity);

                    TableCmd tableCmd = new TableCmd();
                    cmdItem = tableCmd.get(mqttItem.getUid());

                    DBHelper.closeDB();
                    break;
            }
        }
    }

    private class MySystemUiVisibilityChangeListener implements View.OnSystemUiVisibilityChangeListener {

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // When the fullscreen bit is cleared, i.e. the system bars came back, the immersive
            // flags are applied again.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                setTheme(false);
            }
        }
    }

    private class MyMqttActionListener implements IMqttActionListener {

        /**
         * Fixed at construction; it selects which branch of onSuccess and onFailure runs.
         */
        private int mode;

        public MyMqttActionListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            switch (mode) {
                case MQTT_ACTION_CONNECT:
                    JLog.d(DEBUG, TAG, "Connect Success");

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    //Set buffer options
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);

                    mqttClient.setBufferOpts(disconnectedBufferOptions);

                    break;
                case MQTT_ACTION_DISCONNECT:

                    break;
                case MQTT_ACTION_SUBSCRIBE:

                    break;
                case MQTT_ACTION_PUBLISH:
                    keyboardViewHolder.iv_sendOk.setImageResource(R.mipmap.ic_light_green);
                    lightHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keyboardViewHolder.iv_sendOk.setImageResource(R.mipmap.ic_light_normal);
                        }
                    }, 150);
                    break;
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            switch (mode) {
                case MQTT_ACTION_CONNECT:
                    JLog.d(DEBUG, TAG, "Connect Failure");

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // A failed first connect closes the screen and returns to whatever launched
                    // it.
                    finish();
                    break;
                case MQTT_ACTION_DISCONNECT:

                    break;
                case MQTT_ACTION_SUBSCRIBE:

                    break;
                case MQTT_ACTION_PUBLISH:

                    break;
            }
        }
    }

    private class MyMqttCallBack implements MqttCallbackExtended {

        /**
         * Read and set by the outer activity; it marks a disconnect requested by the user, as
         * opposed to a lost link.
         */
        private boolean isDisconnecting = false;

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            JLog.d(DEBUG, TAG, "connectComplete");
            keyboardViewHolder.iv_sendOk.setImageResource(R.mipmap.ic_light_green);
            lightHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyboardViewHolder.iv_sendOk.setImageResource(R.mipmap.ic_light_normal);
                }
            }, 500);
        }

        @Override
        public void connectionLost(Throwable cause) {
            JLog.d(DEBUG, TAG, "connectionLost");
            // The red light set here stays on; only the timed reset in publish switches it back.
            keyboardViewHolder.iv_sendError.setImageResource(R.mipmap.ic_light_red);

            // Only a requested disconnect closes the screen; an unexpected loss keeps it open
            // while the client reconnects.
            if(isDisconnecting) {
                finish();
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {

        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }
    }
}
