/*
 * Feeds a number wheel that offers Integer.MAX_VALUE positions and maps each position into the
 * range min to max by taking it modulo the range size, so the numbers repeat and the wheel can
 * turn without end. getItem draws each number and styles it by its distance from the wheel's
 * current position. setValue turns a number into a position near 32768, and getValue turns the
 * current position back into a number. The context passed in must be a BrokerListActivity, because
 * the fonts come from it.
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

public class IpAdapter extends AbstractWheelTextAdapter {
    private static final boolean DEBUG = false;
    private static final String TAG = "IpAdapter";

    private BrokerListActivity activity;

    private WheelView wheelView;
    private JDialogFragment dialog;

    private int min, max;

    public IpAdapter(Context activity, WheelView wheelView, JDialogFragment dialog, int min, int max) {
        super(activity);
        this.activity = (BrokerListActivity) activity;
        this.wheelView = wheelView;
        this.dialog = dialog;
        this.min = min;
        this.max = max;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Returns no text because getItem builds and fills each row view itself.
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
            // With min 0 and max 255, index 32778 gives 32778 % 256 + 0 = 10. A range of size zero
            // throws here and is caught below.
            Integer item = index % (max - min + 1) + min;
            viewHolder.tv_item.setText(String.valueOf(item));
            // The current number is drawn at size 18 in the highlight colour, its neighbours one
            // step away at 15 and two steps away at 13; rows further off get no style change here.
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

    public int getValue() {
        // Uses the same mapping as getItem, so for any non-negative position the result lies
        // between min and max.
        return (wheelView.getCurrentItem() % (max - min + 1) + min);
    }

    /**
     * A value above max is clamped to max and a value below min to min. It is then placed near index
     * 32768 at a whole multiple of the range, so the wheel can turn both ways. With min 0 and max
     * 255, 32768 % 256 is 0, so value 10 becomes index 32778, and getValue returns 32778 % 256 =
     * 10.
     */
    public void setValue(int value, boolean withAnimation){
        if (value > max)
            value = max;
        else if (value < min)
            value = min;
        value = (value - min) % (max - min + 1) + 32768 - 32768 % (max - min + 1);
        // Without a wheel, the clamped index is computed and then dropped.
        if (null != wheelView) {
            wheelView.setCurrentItem(value, withAnimation);
            // Both change events follow the move so the rows are redrawn with the highlight on the
            // new current position.
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }
    }

    private class ViewHolder {
        TextView tv_item;
    }
}
