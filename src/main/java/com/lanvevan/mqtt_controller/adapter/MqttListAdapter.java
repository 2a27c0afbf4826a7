/*
 * Shows broker entries from a list the caller supplies, one row each with team number, name,
 * server and port, and opens MainActivity for an entry when its row is tapped. getView binds each
 * row with a MyClickListener that holds its position. add appends to the same list the caller
 * holds and then refreshes the rows.
 */
package com.lanvevan.mqtt_controller.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.library.utils.JResUtils;
import com.lanvevan.library.utils.log.JLog;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.activity.BrokerListActivity;
import com.lanvevan.mqtt_controller.activity.MainActivity;
import com.lanvevan.mqtt_controller.item.MqttItem;

import java.util.List;

public class MqttListAdapter extends BaseAdapter {
    private static final boolean DEBUG = true;
    private static final String TAG = "MqttListAdapter";

    private BrokerListActivity activity;
    private List<MqttItem> list;

    public MqttListAdapter(BrokerListActivity activity, List<MqttItem> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MqttItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The entry's uid serves as the row id.
        return list.get(position).getUid();
    }

    /**
     * New entries go to the end, so existing positions and the listeners bound to them stay valid.
     */
    public void add(MqttItem item) {
        list.add(item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up and given fonts only when a row is first inflated; recycled rows
        // reuse the holder kept in their tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_mqtt, null, false);
            viewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.itemMqtt_ll_root);
            viewHolder.tv_teamNumber = (TextView) convertView.findViewById(R.id.itemMqtt_tv_teamNumber);
            viewHolder.tv_teamNumber.setTypeface(activity.FONT_BOLD);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.itemMqtt_tv_name);
            viewHolder.tv_name.setTypeface(activity.FONT_THIN);
            viewHolder.tv_server = (TextView) convertView.findViewById(R.id.itemMqtt_tv_server);
            viewHolder.tv_server.setTypeface(activity.FONT_THIN);
            viewHolder.tv_port = (TextView) convertView.findViewById(R.id.itemMqtt_tv_port);
            viewHolder.tv_port.setTypeface(activity.FONT_THIN);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MqttItem mqtt = list.get(position);
        // Each label joins a title string and the value with a line break, for example the server
        // title above the entry's ip.
        String server = JResUtils.getString(activity, R.string.addBrokerServerTitle) + "\n" + mqtt.getIp();
        String port = JResUtils.getString(activity, R.string.addBrokerPortTitle) + "\n" + String.valueOf(mqtt.getPort());

        // A new listener is set on every bind because a recycled view may now show a different
        // position.
        viewHolder.ll_root.setOnClickListener(new MyClickListener(position));
        viewHolder.tv_teamNumber.setText(String.valueOf(mqtt.getTeam()));
        viewHolder.tv_name.setText(mqtt.getName());
        viewHolder.tv_server.setText(server);
        viewHolder.tv_port.setText(port);
        return convertView;
    }

    private class ViewHolder {
        LinearLayout ll_root;
        TextView tv_teamNumber, tv_name, tv_server, tv_port;
    }

    private class MyClickListener implements View.OnClickListener {
        private int pos;

        MyClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            JLog.d(DEBUG, TAG, "select position: " + pos);

            // The entry is read from the list at tap time using the position stored at bind time,
            // and the new screen is started from the broker list activity.
            Intent intent = new Intent(activity, MainActivity.class);
            // The item is sent as a Parcelable extra under this key.
            intent.putExtra(MainActivity.EXTRA_MQTT, list.get(pos));

            activity.startActivity(intent);
        }
    }
}
