/*
 * Shows broker entries from a list the caller supplies, one row each with team number, name,
 * server and port, and deletes an entry when its row is tapped. getView binds each row and
 * attaches a MyClickListener that holds that row's position. The tap calls remove, which clears
 * the entry's command rows and then its broker row in the database before dropping it from the
 * list. The list is kept by reference, so removals also change the caller's list.
 */
package com.lanvevan.mqtt_controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.library.utils.JResUtils;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.activity.BrokerListActivity;
import com.lanvevan.mqtt_controller.item.MqttItem;
import com.lanvevan.mqtt_controller.sql.DBHelper;
import com.lanvevan.mqtt_controller.sql.TableCmd;
import com.lanvevan.mqtt_controller.sql.TableMqtt;

import java.util.List;

public class EditMqttListAdapter extends BaseAdapter {
    private static final boolean DEBUG = true;
    private static final String TAG = "EditMqttListAdapter";

    private List<MqttItem> list;
    private BrokerListActivity activity;

    public EditMqttListAdapter(BrokerListActivity activity, List<MqttItem> list) {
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
        // The entry's uid is the row id, and it is the same key that remove passes to both table
        // deletes.
        return list.get(position).getUid();
    }

    /**
     * Position must be a valid index. Command rows are deleted first, then the broker row. If the
     * first delete returns false nothing else runs, and the item leaves the list only when both
     * deletes return true.
     */
    public void remove(int position) {
        DBHelper.init(activity);
        TableCmd tableCmd = new TableCmd();
        if (tableCmd.deleteById(list.get(position).getUid())) {
            TableMqtt tableMqtt = new TableMqtt();
            if (tableMqtt.delete(list.get(position).getUid())) {
                list.remove(position);
                // Refreshing rebinds every row, so rows after the removed one get listeners with
                // their new positions, each one lower than before.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row view is inflated, and its views are looked up and given fonts, only once; a
        // recycled view brings its holder back through its tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_edit_mqtt, null, false);
            viewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.itemEditMqtt_ll_root);
            viewHolder.tv_teamNumber = (TextView) convertView.findViewById(R.id.itemEditMqtt_tv_teamNumber);
            viewHolder.tv_teamNumber.setTypeface(activity.FONT_BOLD);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.itemEditMqtt_tv_name);
            viewHolder.tv_name.setTypeface(activity.FONT_THIN);
            viewHolder.tv_server = (TextView) convertView.findViewById(R.id.itemEditMqtt_tv_server);
            viewHolder.tv_server.setTypeface(activity.FONT_THIN);
            viewHolder.tv_port = (TextView) convertView.findViewById(R.id.itemEditMqtt_tv_port);
            viewHolder.tv_port.setTypeface(activity.FONT_THIN);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MqttItem mqtt = list.get(position);
        // Each label is a title string, a line break and then the value, so port 1883 shows as two
        // lines with 1883 under the title.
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

        public MyClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            remove(pos);
        }
    }
}
