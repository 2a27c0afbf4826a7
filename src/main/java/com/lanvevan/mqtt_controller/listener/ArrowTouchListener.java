/*
 * Turns touches on the arrow pad view into one of four directions or a neutral position, swaps the
 * pad image to match, and publishes the matching command through MainActivity. onTouch measures
 * the touch angle and distance from the view centre. setImage maps them to a direction and records
 * it in state, and sendCmd publishes only when setImage reports a change. Because state survives
 * between events, holding a finger within one sector sends its command once rather than on every
 * move. ACTION_MOVE relies on rect, which is captured on ACTION_DOWN.
 */
package com.lanvevan.mqtt_controller.listener;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.lanvevan.library.utils.log.JLog;
import com.lanvevan.mqtt_controller.R;
import com.lanvevan.mqtt_controller.activity.MainActivity;

@SuppressWarnings("FieldCanBeLocal")

public class ArrowTouchListener implements View.OnTouchListener {
    private static final String TAG = "ArrowTouchListener";
    private static final boolean DEBUG = false;

    /**
     * Direction codes shared by state, setImage's result and sendCmd; ORIGINAL is the neutral
     * position, and it publishes the stop command.
     */
    private static final int ORIGINAL = -1;
    private static final int RIGHT = 0;
    private static final int UP = 1;
    private static final int LEFT = 2;
    private static final int DOWN = 3;

    /**
     * Last direction shown on the pad; each new reading is compared against it, so repeated
     * readings in the same sector publish nothing.
     */
    private int state = ORIGINAL;

    private MainActivity activity;
    private Rect rect;

    public ArrowTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Stays false for every action except ACTION_CANCEL, which is the only case that returns
        // true.
        boolean inside = false;

        int action = event.getAction();
        int angle = calDegree(view, event);
        double length = calLength(view, event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                JLog.d(DEBUG, TAG, "angle ==> " + angle);

                // View bounds in parent coordinates, saved for the ACTION_MOVE check below.
                rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                int statue = setImage(view.getWidth(), angle, length);
                sendCmd(statue);
                break;

            case MotionEvent.ACTION_UP:
                // Releasing passes ORIGINAL (-1), which takes setImage's neutral branch and
                // publishes stop, unless the pad is already neutral.
                statue = setImage(view.getWidth(), ORIGINAL, length);
                sendCmd(statue);
                break;

            case MotionEvent.ACTION_CANCEL:
                statue = setImage(view.getWidth(), ORIGINAL, length);
                sendCmd(statue);
                inside = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // event.getX and getY are relative to the view, so adding its left and top
                // converts them to the parent coordinates that rect uses; sliding off the view
                // returns the pad to neutral.
                if (!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                    statue = setImage(view.getWidth(), ORIGINAL, length);
                    sendCmd(statue);
                } else {
                    JLog.d(DEBUG, TAG, "angle ==> " + angle);
                    statue = setImage(view.getWidth(), angle, length);
                    sendCmd(statue);
                }
                break;
        }
        return inside;
    }

    /**
     * Any value other than the five direction codes publishes nothing, such as the -2 that
     * setImage returns when nothing changed.
     */
    private void sendCmd(int statue) {
        if (statue == ORIGINAL) {
            activity.publish(activity.cmdItem.getStop());
        } else if (statue == LEFT) {
            activity.publish(activity.cmdItem.getLeft());
        } else if (statue == RIGHT) {
            activity.publish(activity.cmdItem.getRight());
        } else if (statue == UP) {
            activity.publish(activity.cmdItem.getUp());
        } else if (statue == DOWN) {
            activity.publish(activity.cmdItem.getDown());
        }
    }

    /**
     * radius receives the full view width, so the dead zone is width / 10 with integer division: a
     * 300 px wide pad ignores touches within 30 px of the centre. The sectors in degrees are 0-45
     * and 316-359 for right, 46-135 for up, 136-225 for left and 226-315 for down. The method
     * returns the new direction only when it differs from state, otherwise -2.
     */
    private int setImage(int radius, int angle, double length) {
        int statue = -2;

        JLog.e(DEBUG, TAG, "radius ==> " + radius + ";limit ==> " + (radius / 10));

        if (angle < 0 || length < (radius / 10)) {
            if (state != ORIGINAL) {
                JLog.i(DEBUG, TAG, "ORIGINAL");
                state = ORIGINAL;
                activity.keyboardViewHolder.imBtn_arrow.setImageResource(R.mipmap.ic_arrow_key_normal);
                statue = ORIGINAL;
            }
        } else if ((45 >= angle && angle >= 0) || (359 >= angle && angle > 315)) {
            if (state != RIGHT) {
                JLog.i(DEBUG, TAG, "RIGHT");
                state = RIGHT;
                activity.keyboardViewHolder.imBtn_arrow.setImageResource(R.mipmap.ic_arrow_key_right);
                statue = RIGHT;
            }
        } else if (135 >= angle && angle > 45) {
            if (state != UP) {
                JLog.i(DEBUG, TAG, "UP");
                state = UP;
                activity.keyboardViewHolder.imBtn_arrow.setImageResource(R.mipmap.ic_arrow_key_up);
                statue = UP;
            }
        } else if (225 >= angle && angle > 135) {
            if (state != LEFT) {
                JLog.i(DEBUG, TAG, "LEFT");
                state = LEFT;
                activity.keyboardViewHolder.imBtn_arrow.setImageResource(R.mipmap.ic_arrow_key_left);
                statue = LEFT;
            }
        } else {
            if (state != DOWN) {
                JLog.i(DEBUG, TAG, "DOWN");
                state = DOWN;
                activity.keyboardViewHolder.imBtn_arrow.setImageResource(R.mipmap.ic_arrow_key_down);
                statue = DOWN;
            }
        }
        return statue;
    }

    /**
     * Returns the angle counterclockwise from the positive x axis, from 0 to 359. Screen y grows
     * downward, so a touch straight above the centre gives atan2 = -pi/2, that is -90, which is
     * negated to 90. Straight below gives 90, which becomes 360 - 90 = 270, and straight left
     * gives 180.
     */
    private int calDegree(View v, MotionEvent event) {
        float centerA = v.getWidth() / 2f;
        float centerB = v.getHeight() / 2f;
        float pointX = event.getX();
        float pointY = event.getY();
        float a = pointX - centerA;
        float b = pointY - centerB;

        double tan = Math.atan2(b, a);
        int degree = (int) (tan / Math.PI * 180);
        if (degree > 0) {
            degree = 360 - degree;
        } else {
            degree = degree * (-1);
        }
        return degree;
    }

    /**
     * Straight-line distance in pixels from the view centre to the touch point, compared in
     * setImage with the dead-zone limit.
     */
    private double calLength(View v, MotionEvent event) {
        float centerA = v.getWidth() / 2f;
        float centerB = v.getHeight() / 2f;
        float pointX = event.getX();
        float pointY = event.getY();
        float a = pointX - centerA;
        float b = pointY - centerB;

        return Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }
}
