/*
 * Feeds a team wheel with Integer.MAX_VALUE positions, each mapped into min to max by taking it
 * modulo the range size, so the teams repeat as the wheel turns. getItem draws each team number,
 * showing 37 as the text TA, and styles it by its distance from the current position. setTeam
 * turns a team into a position near 32768, and getTeam turns the current position back into a
 * label. The context must be a BrokerListActivity, which supplies the font.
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

import java.util.Locale;

public class TeamAdapter extends AbstractWheelTextAdapter {
    private static final boolean DEBUG = false;
    private static final String TAG = "TeamAdapter";

    private BrokerListActivity activity;

    private WheelView wheelView;
    private JDialogFragment dialog;

    private int min, max;

    public TeamAdapter(Context activity, WheelView wheelView, JDialogFragment dialog, int min, int max) {
        super(activity);
        this.activity = (BrokerListActivity) activity;
        this.wheelView = wheelView;
        this.dialog = dialog;
        this.min = min;
        this.max = max;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // No text is given here; getItem fills each row view.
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
            Integer item = index % (max - min + 1) + min;
            // The number 37 is shown as TA wherever it falls in the range; every other number is
            // shown plainly, without padding.
            viewHolder.tv_item.setText(item == 37 ? "TA" : String.valueOf(item));
            // The current position gets size 18 and the highlight colour, one step away 15, two
            // steps away 13; rows further off are not restyled.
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

    public String getTeam() {
        int team = (wheelView.getCurrentItem() % (max - min + 1) + min);
        // Unlike the wheel rows, the result is zero-padded to two digits in the default locale:
        // team 5 gives 05, 12 gives 12, and 37 gives TA.
        return (team == 37 ? "TA" : String.format(Locale.getDefault(), "%02d", team));
    }

    /**
     * A team above max is clamped to max and one below min to min. With min 1 and max 37, 32768 % 37 =
     * 23, so the base is 32745, and team 10 becomes index 32754.
     */
    public void setTeam(int team, boolean withAnimation) {
        if (team > max)
            team = max;
        else if (team < min)
            team = min;
        team = (team - min) % (max - min + 1) + 32768 - 32768 % (max - min + 1);
        // Without a wheel nothing happens; otherwise both change events follow the move so the
        // highlight follows the new current position.
        if (null != wheelView) {
            wheelView.setCurrentItem(team, withAnimation);
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }
    }

    private class ViewHolder {
        TextView tv_item;
    }
}
