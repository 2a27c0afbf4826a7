/*
 * Lists stored MQTT broker entries and lets the user add one through a form or switch the list
 * into an edit mode. Two panels share the screen: the list panel, whose ListView adapter is
 * swapped between a plain adapter and an edit adapter, and the add form, which is shown together
 * with the app bar back and confirm controls. Each screen transition flips these visibilities
 * together, so they must be changed as a set. Every database use in the class opens with
 * DBHelper.init, builds TableMqtt or TableCmd objects, and ends with DBHelper.closeDB on each path
 * shown. Saving a broker also inserts a command row keyed by the new broker's uid.
 */
package com.lanvevan.mqtt_controller.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.library.utils.activity.JActivity;
import com.lanvevan.library.utils.log.JLog;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.adapter.EditMqttListAdapter;
import com.lanvevan.mqtt_controller.adapter.MqttListAdapter;
import com.lanvevan.mqtt_controller.dialog.EditNameDialog;
import com.lanvevan.mqtt_controller.dialog.EditPortDialog;
import com.lanvevan.mqtt_controller.dialog.EditServerDialog;
import com.lanvevan.mqtt_controller.dialog.EditTeamDialog;
import com.lanvevan.mqtt_controller.item.CmdItem;
import com.lanvevan.mqtt_controller.item.MqttItem;
import com.lanvevan.mqtt_controller.sql.DBHelper;
import com.lanvevan.mqtt_controller.sql.TableCmd;
import com.lanvevan.mqtt_controller.sql.TableMqtt;

public class BrokerListActivity extends JActivity {
    /**
     * Passed to JLog.d and returned from setDebug; while true, each add click logs the command
     * table's row count.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "BrokerListActivity";
    /**
     * Holds the add form views; the visibility of its ll_root decides whether the back key closes
     * the form or finishes the activity.
     */
    public AddViewHolder addViewHolder;
    /**
     * Replaces the plain adapter on the list while edit mode is active; it is rebuilt from a fresh
     * table query on every edit click.
     */
    private EditMqttListAdapter editMqttListAdapter;
    /**
     * Built once by createDialog and reused for every name click, while the server, port and team
     * dialogs are rebuilt on each click from the current field text.
     */
    private EditNameDialog editNameDialog;
    private EditPortDialog editPortDialog;
    private EditServerDialog editServerDialog;
    private EditTeamDialog editTeamDialog;
    public Typeface FONT_LIGHT;
    public Typeface FONT_THIN;
    /**
     * Used only to queue createDialog on the main thread, so it runs after onCreate has returned.
     */
    private Handler initHandler = new Handler();
    public ListViewHolder listViewHolder;
    /**
     * The plain list adapter, attached at start and after finish; new brokers saved from the form
     * are appended to it.
     */
    private MqttListAdapter mqttListAdapter;
    public Typeface FONT_BOLD;
    public Typeface FONT_MEDIUM;
    private ImageButton imBtn_appBarBack;
    private TextView tv_appBarConfirm;
    private TextView tv_appBarTitle;

    public BrokerListActivity() {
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
        return R.layout.activity_broker_list;
    }

    /**
     * Fonts are loaded before findViews because findViews applies them to the text views. The name
     * dialog is built through the handler post, so it exists only once the queued runnable has run
     * after this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFonts();
        this.initHandler.post(new Runnable() {
            @Override
            public void run() {
                BrokerListActivity.this.createDialog();
            }
        });
        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key mirrors the app bar back button: while the add form is visible, it hides the
     * form and its app bar controls and shows the list panel again instead of finishing. Both
     * branches return true, consuming the key; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.addViewHolder.ll_root.getVisibility() == View.VISIBLE) {
                this.imBtn_appBarBack.setVisibility(View.GONE);
                this.tv_appBarConfirm.setVisibility(View.GONE);
                this.addViewHolder.ll_root.setVisibility(View.GONE);
                this.listViewHolder.ll_root.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void createDialog() {
        this.editNameDialog = EditNameDialog.newInstance();
    }

    /**
     * Loads the four typefaces that findViews and the listeners' views use; it must run before
     * findViews.
     */
    private void getFonts() {
        this.FONT_BOLD = Typeface.createFromAsset(getAssets(), "fonts/noto_bold.ttf");
        this.FONT_LIGHT = Typeface.createFromAsset(getAssets(), "fonts/noto_light.ttf");
        this.FONT_THIN = Typeface.createFromAsset(getAssets(), "fonts/noto_thin.ttf");
        this.FONT_MEDIUM = Typeface.createFromAsset(getAssets(), "fonts/noto_medium.ttf");
    }

    /**
     * Binds both panels and sets their starting state: the list panel is visible with add and edit
     * shown and finish hidden, while the add form and the app bar back and confirm controls are
     * hidden. Every clickable view gets its own MyClickListener instance.
     */
    private void findViews() {
        this.tv_appBarTitle = (TextView) findViewById(R.id.brokerList_tv_appBarTitle);
        this.tv_appBarTitle.setTypeface(this.FONT_LIGHT);
        this.imBtn_appBarBack = (ImageButton) findViewById(R.id.brokerList_imBtn_appBarBack);
        this.imBtn_appBarBack.setVisibility(View.GONE);
        this.imBtn_appBarBack.setOnClickListener(new MyClickListener());
        this.tv_appBarConfirm = (TextView) findViewById(R.id.brokerList_tv_appBarConfirm);
        this.tv_appBarConfirm.setTypeface(this.FONT_THIN);
        this.tv_appBarConfirm.setVisibility(View.GONE);
        this.tv_appBarConfirm.setOnClickListener(new MyClickListener());

        //list of brokers
        this.listViewHolder = new ListViewHolder();
        this.listViewHolder.ll_root = (LinearLayout) findViewById(R.id.brokerList_ll_root);
        this.listViewHolder.ll_root.setVisibility(View.VISIBLE);
        this.listViewHolder.tv_hint = (TextView) findViewById(R.id.brokerList_tv_hint);
        this.listViewHolder.tv_hint.setTypeface(this.FONT_THIN);
        this.listViewHolder.lv_broker = (ListView) findViewById(R.id.brokerList_lv_broker);
        // The broker list is read once here and handed to the plain adapter; the database is
        // closed right after the read, before the adapter is attached to the ListView.
        DBHelper.init(this);
        TableMqtt tableMqtt = new TableMqtt();
        this.mqttListAdapter = new MqttListAdapter(this, tableMqtt.getList());
        DBHelper.closeDB();
        this.listViewHolder.lv_broker.setAdapter(this.mqttListAdapter);
        this.listViewHolder.ll_add = (LinearLayout) findViewById(R.id.brokerList_ll_add);
        this.listViewHolder.ll_add.setVisibility(View.VISIBLE);
        this.listViewHolder.imBtn_add = (ImageButton) findViewById(R.id.brokerList_imBtn_add);
        this.listViewHolder.imBtn_add.setOnClickListener(new MyClickListener());
        this.listViewHolder.tv_add = (TextView) findViewById(R.id.brokerList_tv_add);
        this.listViewHolder.tv_add.setTypeface(this.FONT_THIN);
        this.listViewHolder.ll_edit = (LinearLayout) findViewById(R.id.brokerList_ll_edit);
        this.listViewHolder.ll_edit.setVisibility(View.VISIBLE);
        this.listViewHolder.imBtn_edit = (ImageButton) findViewById(R.id.brokerList_imBtn_edit);
        this.listViewHolder.imBtn_edit.setOnClickListener(new MyClickListener());
        this.listViewHolder.tv_edit = (TextView) findViewById(R.id.brokerList_tv_edit);
        this.listViewHolder.tv_edit.setTypeface(this.FONT_THIN);
        this.listViewHolder.ll_finish = (LinearLayout) findViewById(R.id.brokerList_ll_finish);
        this.listViewHolder.ll_finish.setVisibility(View.GONE);
        this.listViewHolder.imBtn_finish = (ImageButton) findViewById(R.id.brokerList_imBtn_finish);
        this.listViewHolder.imBtn_finish.setOnClickListener(new MyClickListener());
        this.listViewHolder.tv_finish = (TextView) findViewById(R.id.brokerList_tv_finish);
        this.listViewHolder.tv_finish.setTypeface(this.FONT_THIN);


        //add brokers
        this.addViewHolder = new AddViewHolder();
        this.addViewHolder.ll_root = (LinearLayout) findViewById(R.id.addBroker_ll_root);
        this.addViewHolder.ll_root.setVisibility(View.GONE);
        this.addViewHolder.rl_teamNumber = (RelativeLayout) findViewById(R.id.addBroker_rl_teamNumber);
        this.addViewHolder.rl_teamNumber.setOnClickListener(new MyClickListener());
        this.addViewHolder.tv_teamNumber = (TextView) findViewById(R.id.addBroker_tv_teamNumber);
        this.addViewHolder.tv_teamNumber.setTypeface(this.FONT_BOLD);
        this.addViewHolder.tv_topic = (TextView) findViewById(R.id.addBroker_tv_topic);
        this.addViewHolder.tv_topic.setTypeface(this.FONT_THIN);
        this.addViewHolder.rl_name = (RelativeLayout) findViewById(R.id.addBroker_rl_name);
        this.addViewHolder.rl_name.setOnClickListener(new MyClickListener());
        this.addViewHolder.tv_nameTitle = (TextView) findViewById(R.id.addBroker_tv_nameTitle);
        this.addViewHolder.tv_nameTitle.setTypeface(this.FONT_THIN);
        this.addViewHolder.tv_name = (TextView) findViewById(R.id.addBroker_tv_name);
        this.addViewHolder.tv_name.setTypeface(this.FONT_THIN);
        this.addViewHolder.rl_server = (RelativeLayout) findViewById(R.id.addBroker_rl_server);
        this.addViewHolder.rl_server.setOnClickListener(new MyClickListener());
        this.addViewHolder.tv_serverTitle = (TextView) findViewById(R.id.addBroker_tv_serverTitle);
        this.addViewHolder.tv_serverTitle.setTypeface(this.FONT_THIN);
        this.addViewHolder.tv_server = (TextView) findViewById(R.id.addBroker_tv_server);
        this.addViewHolder.tv_server.setTypeface(this.FONT_THIN);
        this.addViewHolder.rl_port = (RelativeLayout) findViewById(R.id.addBroker_rl_port);
        this.addViewHolder.rl_port.setOnClickListener(new MyClickListener());
        this.addViewHolder.tv_portTitle = (TextView) findViewById(R.id.addBroker_tv_portTitle);
        this.addViewHolder.tv_portTitle.setTypeface(this.FONT_THIN);
        this.addViewHolder.tv_port = (TextView) findViewById(R.id.addBroker_tv_port);
        this.addViewHolder.tv_port.setTypeface(this.FONT_THIN);
    }

    /**
     * One listener class serves every clickable view and dispatches on the view id. Each case
     * returns, so no case falls through, and ids not listed are ignored.
     */
    private class MyClickListener implements View.OnClickListener {
        private MyClickListener() {
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Leaves the add form without saving. The form fields are not cleared, so they
                // keep their text for the next time the form opens.
                case R.id.brokerList_imBtn_appBarBack:
                    BrokerListActivity.this.imBtn_appBarBack.setVisibility(View.GONE);
                    BrokerListActivity.this.tv_appBarConfirm.setVisibility(View.GONE);
                    BrokerListActivity.this.addViewHolder.ll_root.setVisibility(View.GONE);
                    BrokerListActivity.this.listViewHolder.ll_root.setVisibility(View.VISIBLE);
                    return;

                // The command table count is only logged. The limit is read from the broker table:
                // when it holds exactly 5 rows, the database is closed and a toast is shown
                // instead of opening the form. The normal path also closes the database before the
                // views change.
                case R.id.brokerList_imBtn_add:
                    DBHelper.init(BrokerListActivity.this.jActivity);
                    TableMqtt tableMqtt = new TableMqtt();
                    TableCmd tableCmd = new TableCmd();
                    JLog.d(DEBUG, TAG, "Table Cmd count: " + tableCmd.getCount());
                    if (tableMqtt.getCount() == 5) {
                        DBHelper.closeDB();
                        Toast.makeText(BrokerListActivity.this.jActivity, "已經新增5個囉！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    DBHelper.closeDB();
                    // Enters add mode: the app bar back and confirm controls appear and the list
                    // panel is hidden behind the form.
                    BrokerListActivity.this.imBtn_appBarBack.setVisibility(View.VISIBLE);
                    BrokerListActivity.this.tv_appBarConfirm.setVisibility(View.VISIBLE);
                    BrokerListActivity.this.addViewHolder.ll_root.setVisibility(View.VISIBLE);
                    BrokerListActivity.this.listViewHolder.ll_root.setVisibility(View.GONE);
                    return;

                case R.id.brokerList_imBtn_edit:
                    DBHelper.init(BrokerListActivity.this.jActivity);
                    TableMqtt tableMqtt2 = new TableMqtt();
                    // The empty check comes before the edit adapter replaces the list, so the
                    // toast leaves the list as it was. The edit adapter and the swap of the add,
                    // edit and finish buttons follow only when there are rows.
                    if (tableMqtt2.getCount() == 0) {
                        DBHelper.closeDB();
                        Toast.makeText(BrokerListActivity.this.jActivity, "沒有可以修改的喔！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The edit adapter gets a fresh list from the table. The add and edit buttons
                    // then give way to finish, which is the only way shown back to the plain
                    // adapter.
                    BrokerListActivity.this.editMqttListAdapter = new EditMqttListAdapter(BrokerListActivity.this, tableMqtt2.getList());
                    BrokerListActivity.this.listViewHolder.lv_broker.setAdapter(BrokerListActivity.this.editMqttListAdapter);
                    DBHelper.closeDB();
                    BrokerListActivity.this.listViewHolder.ll_add.setVisibility(View.GONE);
                    BrokerListActivity.this.listViewHolder.ll_edit.setVisibility(View.GONE);
                    BrokerListActivity.this.listViewHolder.ll_finish.setVisibility(View.VISIBLE);
                    return;

                // Leaves edit mode by querying the table again and building a new plain adapter,
                // so changes made through the edit adapter appear in the list. The add and edit
                // buttons return and finish is hidden.
                case R.id.brokerList_imBtn_finish:
                    DBHelper.init(BrokerListActivity.this.jActivity);
                    TableMqtt tableMqtt3 = new TableMqtt();
                    BrokerListActivity.this.mqttListAdapter = new MqttListAdapter(BrokerListActivity.this, tableMqtt3.getList());
                    BrokerListActivity.this.listViewHolder.lv_broker.setAdapter(BrokerListActivity.this.mqttListAdapter);
                    DBHelper.closeDB();
                    BrokerListActivity.this.listViewHolder.ll_add.setVisibility(View.VISIBLE);
                    BrokerListActivity.this.listViewHolder.ll_edit.setVisibility(View.VISIBLE);
                    BrokerListActivity.this.listViewHolder.ll_finish.setVisibility(View.GONE);
                    return;

                // Saves the form as a new broker. The confirm control is visible only in add mode,
                // and add mode can be reached only while the add button shows, which is only
                // outside edit mode, so the plain adapter is the one attached when the item is
                // appended below.
                case R.id.brokerList_tv_appBarConfirm:
                    String name = BrokerListActivity.this.addViewHolder.tv_name.getText().toString();
                    String server = BrokerListActivity.this.addViewHolder.tv_server.getText().toString();
                    String team = BrokerListActivity.this.addViewHolder.tv_teamNumber.getText().toString();
                    // The port text must parse as an int. Otherwise Integer.parseInt throws
                    // NumberFormatException before the database is opened.
                    int port = Integer.parseInt(BrokerListActivity.this.addViewHolder.tv_port.getText().toString());
                    DBHelper.init(BrokerListActivity.this.jActivity);
                    TableMqtt tableMqtt4 = new TableMqtt();
                    // MqttItem is passed uid 0, and the item returned by add supplies the uid used
                    // for the linked command row. The broker insert must therefore come before the
                    // command insert.
                    MqttItem item = tableMqtt4.add(new MqttItem(0, name, server, port, team));
                    TableCmd tableCmd2 = new TableCmd();
                    tableCmd2.add(new CmdItem(0, item.getUid()));
                    // Appended in place rather than re-queried, so the list shows the item exactly
                    // as add returned it.
                    BrokerListActivity.this.mqttListAdapter.add(item);
                    DBHelper.closeDB();
                    // Returns to the list panel with the same visibility changes as the back
                    // button.
                    BrokerListActivity.this.imBtn_appBarBack.setVisibility(View.GONE);
                    BrokerListActivity.this.tv_appBarConfirm.setVisibility(View.GONE);
                    BrokerListActivity.this.addViewHolder.ll_root.setVisibility(View.GONE);
                    BrokerListActivity.this.listViewHolder.ll_root.setVisibility(View.VISIBLE);
                    return;

                case R.id.addBroker_rl_teamNumber:
                    // Team text "TA" opens the dialog with 37. Any other text must parse as an
                    // int, or parseInt throws.
                    if (BrokerListActivity.this.addViewHolder.tv_teamNumber.getText().toString().equals("TA")) {
                        BrokerListActivity.this.editTeamDialog = EditTeamDialog.newInstance(37);
                    } else {
                        BrokerListActivity.this.editTeamDialog = EditTeamDialog.newInstance(Integer.parseInt(BrokerListActivity.this.addViewHolder.tv_teamNumber.getText().toString()));
                    }
                    BrokerListActivity.this.editTeamDialog.show(BrokerListActivity.this.getFragmentManager(), "EditTeamDialog");
                    return;

                case R.id.addBroker_rl_name:
                    // Reuses the single dialog built in createDialog rather than creating one per
                    // click.
                    BrokerListActivity.this.editNameDialog.show(BrokerListActivity.this.getFragmentManager(), "EditNameDialog");
                    return;

                case R.id.addBroker_rl_server:
                    // The server dialog starts from whatever text the server field currently
                    // shows.
                    BrokerListActivity.this.editServerDialog = EditServerDialog.newInstance(BrokerListActivity.this.addViewHolder.tv_server.getText().toString());
                    BrokerListActivity.this.editServerDialog.show(BrokerListActivity.this.getFragmentManager(), "EditServerDialog");
                    return;

                case R.id.addBroker_rl_port:
                    // The port dialog starts from the current port text, which must parse as an
                    // int here as well, or parseInt throws.
                    BrokerListActivity.this.editPortDialog = EditPortDialog.newInstance(Integer.parseInt(BrokerListActivity.this.addViewHolder.tv_port.getText().toString()));
                    BrokerListActivity.this.editPortDialog.show(BrokerListActivity.this.getFragmentManager(), "EditPortDialog");
                    return;

                default:
                    return;
            }
        }
    }


    /**
     * View references for the list panel. The fields are package-private and are assigned only in
     * findViews.
     */
    public class ListViewHolder {
        ImageButton imBtn_add;
        ImageButton imBtn_edit;
        ImageButton imBtn_finish;
        LinearLayout ll_add;
        LinearLayout ll_edit;
        LinearLayout ll_finish;
        LinearLayout ll_root;
        ListView lv_broker;
        TextView tv_add;
        TextView tv_edit;
        TextView tv_finish;
        TextView tv_hint;

        public ListViewHolder() {
        }
    }


    /**
     * View references for the add form. The text fields are public, while ll_root and the
     * clickable rows are package-private. Each row opens the edit dialog for its field.
     */
    public class AddViewHolder {
        public TextView tv_name;
        public TextView tv_nameTitle;
        public TextView tv_port;
        public TextView tv_portTitle;
        public TextView tv_server;
        public TextView tv_serverTitle;
        public TextView tv_teamNumber;
        public TextView tv_topic;
        LinearLayout ll_root;
        RelativeLayout rl_name;
        RelativeLayout rl_port;
        RelativeLayout rl_server;
        RelativeLayout rl_teamNumber;

        public AddViewHolder() {
        }
    }
}
