/*
 * Feeds a port wheel with Integer.MAX_VALUE positions, each mapped into min to max by taking it
 * modulo the range size, so the numbers repeat as the wheel turns. getItem draws a number styled
 * by its distance from the current position. setPort turns a port into a position, and getPort
 * turns the current position back into a port. The context must be a BrokerListActivity, which
 * supplies the row font.
 */
package com.lanvevan.mqtt_controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvevan.library.utils.JResUtils;
import com.lanvevan.library.utils.fragment.JDialogFragment;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.activity.BrokerListActivity;
import com.lanvevan.view.wheelview.WheelView;
import com.lanvevan.view.wheelview.adapter.AbstractWheelTextAdapter;

public class PortAdapter extends AbstractWheelTextAdapter {
    private static final boolean DEBUG = false;
    private static final String TAG = "PortAdapter";

    private BrokerListActivity activity;

    private WheelView wheelView;
    private JDialogFragment dialog;

    private int min, max;

    public PortAdapter(Context activity, WheelView wheelView, JDialogFragment dialog, int min, int max) {
        super(activity);
        this.activity = (BrokerListActivity) activity;
        this.wheelView = wheelView;
        this.dialog = dialog;
        this.min = min;
        this.max = max;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // No text is supplied here; getItem builds each row view.
        return null;
    }

    @Override
    public int getItemsCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void notifyDataChangedEvent() {
        super.notifyDataChangedEvent();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_wheel_view, null, false);
            viewHolder.tv_item = (TextView) convertView.findViewById(R.id.itemWheel_tv_item);
            viewHolder.tv_item.setTypeface(activity.FONT_MEDIUM);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // With min 1 and max 65535, index 1882 gives 1882 % 65535 + 1 = 1883.
            Integer item = index % (max - min + 1) + min;
            viewHolder.tv_item.setText(String.valueOf(item));
            // Styles fall off with distance: size 18 for the current position, 15 one step away,
            // 13 two steps away, and no change beyond that.
            if (wheelView.getCurrentItem() == index) {
                viewHolder.tv_item.setTextColor(JResUtils.getColor(activity, R.color.bgTeamNumber));
                viewHolder.tv_item.setTextSize(18);
            } else if (Math.abs(wheelView.getCurrentItem() - index) == 1) {
                viewHolder.tv_item.setTextColor(JResUtils.getColor(activity, R.color.utilsTextB));
                viewHolder.tv_item.setTextSize(15);
            } else if (Math.abs(wheelView.getCurrentItem() - index) == 2) {
                viewHolder.tv_item.setTextColor(JResUtils.getColor(activity, R.color.utilsTextLB));
                viewHolder.tv_item.setTextSize(13);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public int getPort() {
        // Inverse of setPort. With min 1 and max 65535, setPort(1883) gives base 32768 - 32768 %
        // 65535 = 0 and index 1882, which maps back to 1883 here.
        return (wheelView.getCurrentItem() % (max - min + 1) + min);
    }

    /**
     * A value above max becomes max and a value below min becomes min. The value is then placed
     * near index 32768 at a multiple of the range. With min 1000 and max 1999, 32768 % 1000 = 768,
     * so 1500 becomes 500 + 32000 = 32500.
     */
    public void setPort(int port, boolean withAnimation) {
        if (port > max)
            port = max;
        else if (port < min)
            port = min;
        port = (port - min) % (max - min + 1) + 32768 - 32768 % (max - min + 1);
        // Without a wheel nothing moves or redraws; otherwise both change events follow so the
        // rows restyle around the new current position.
        if (null != wheelView) {
            wheelView.setCurrentItem(port, withAnimation);
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }
    }

    private class ViewHolder {
        TextView tv_item;
    }
}
