/*
 * Holds one set of eleven button command strings together with a row key (uid) and a grouping id,
 * and lets the set travel between Android components as a Parcelable. The two-argument constructor
 * fills every command with its single-character default. TableCmd builds items from database rows
 * through the full constructor and assigns uid after an insert. writeToParcel and the Parcel
 * constructor must keep the same field order. getCmdList exposes the commands in that same order,
 * which also matches the command columns of TableCmd.
 */
package com.lanvevan.mqtt_controller.item;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"UnusedReturnValue", "ConstantConditions"})

public class CmdItem implements Parcelable {
    // Class loader handed to Parcel.readValue so the boxed Long and String values can be restored.
    private static final ClassLoader CL;

    static {
        CL = CmdItem.class.getClassLoader();
    }

    // Database primary key; TableCmd.add stores the generated row index here, and TableCmd.update
    // and delete(long) locate rows by it.
    private long uid;
    // Grouping key kept in its own column; several rows may share it, and TableCmd.get(long)
    // returns the one with the highest uid.
    private long id;

    private String stop;
    private String up;
    private String left;
    private String down;
    private String right;
    private String yellow;
    private String blue;
    private String green;
    private String red;
    private String start;
    private String pause;

    // Defaults used only by the two-argument constructor; for example new CmdItem(0, 0) answers
    // getUp() with "w" and getPause() with "y".
    private static final String STOP="p";
    private static final String UP="w";
    private static final String LEFT="a";
    private static final String DOWN="s";
    private static final String RIGHT="d";
    private static final String YELLOW="4";
    private static final String BLUE="1";
    private static final String GREEN="2";
    private static final String RED="3";
    private static final String START="x";
    private static final String PAUSE="y";
    public CmdItem(long uid, long id) {
        this.uid = uid;
        this.id = id;
        this.stop = STOP;
        this.up = UP;
        this.left = LEFT;
        this.down = DOWN;
        this.right = RIGHT;
        this.yellow = YELLOW;
        this.blue = BLUE;
        this.green = GREEN;
        this.red = RED;
        this.start = START;
        this.pause = PAUSE;
    }

    // Parameter order is uid, id, then stop through pause. TableCmd reads columns 0 to 12 in this
    // order, and the Parcel constructor passes its reads in this order.
    public CmdItem(long uid, long id, String stop, String up, String left, String down, String right, String yellow,
                    String blue, String green, String red, String start, String pause) {
        this.uid = uid;
        this.id = id;
        this.stop = stop;
        this.up = up;
        this.left = left;
        this.down = down;
        this.right = right;
        this.yellow = yellow;
        this.blue = blue;
        this.green = green;
        this.red = red;
        this.start = start;
        this.pause = pause;
    }

    // Java evaluates arguments left to right, so the thirteen reads consume the values in exactly
    // the order writeToParcel wrote them, and a null command string comes back as null. Adding or
    // moving a field means changing both methods together.
    private CmdItem(Parcel in) {
        this(((Long) in.readValue(CL)).longValue(), ((Long) in.readValue(CL)).longValue(),
                ((String) in.readValue(CL)),((String) in.readValue(CL)), ((String) in.readValue(CL)),
                ((String) in.readValue(CL)),((String) in.readValue(CL)), ((String) in.readValue(CL)),
                ((String) in.readValue(CL)),((String) in.readValue(CL)), ((String) in.readValue(CL)),
                ((String) in.readValue(CL)),((String) in.readValue(CL)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue boxes uid and id to Long, which is why the reading side casts to Long before
        // unboxing.
        parcel.writeValue(uid);
        parcel.writeValue(id);
        parcel.writeValue(stop);
        parcel.writeValue(up);
        parcel.writeValue(left);
        parcel.writeValue(down);
        parcel.writeValue(right);
        parcel.writeValue(yellow);
        parcel.writeValue(blue);
        parcel.writeValue(green);
        parcel.writeValue(red);
        parcel.writeValue(start);
        parcel.writeValue(pause);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CmdItem> CREATOR = new Parcelable.Creator<CmdItem>() {

        @Override
        public CmdItem createFromParcel(Parcel in) {
            return new CmdItem(in);
        }

        @Override
        public CmdItem[] newArray(int size) {
            return new CmdItem[size];
        }

    };


    // Replaces all eleven commands at once but leaves uid and id untouched, so a later
    // TableCmd.update still targets the same row.
    public void set(String stop, String up, String left, String down, String right, String yellow,
                    String blue, String green, String red, String start, String pause) {
        this.stop = stop;
        this.up = up;
        this.left = left;
        this.down = down;
        this.right = right;
        this.yellow = yellow;
        this.blue = blue;
        this.green = green;
        this.red = red;
        this.start = start;
        this.pause = pause;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getDown() {
        return down;
    }

    public void setDown(String down) {
        this.down = down;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getYellow() {
        return yellow;
    }

    public void setYellow(String yellow) {
        this.yellow = yellow;
    }

    public String getBlue() {
        return blue;
    }

    public void setBlue(String blue) {
        this.blue = blue;
    }

    public String getGreen() {
        return green;
    }

    public void setGreen(String green) {
        this.green = green;
    }

    public String getRed() {
        return red;
    }

    public void setRed(String red) {
        this.red = red;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getPause() {
        return pause;
    }

    public void setPause(String pause) {
        this.pause = pause;
    }

    // Builds a new array on each call: index 0 stop, 1 up, 2 left, 3 down, 4 right, 5 yellow, 6
    // blue, 7 green, 8 red, 9 start, 10 pause. Writing into the returned array does not change
    // this item's fields.
    public String[] getCmdList() {

        String[] list = new String[11];
        list[0] = stop;
        list[1] = up;
        list[2] = left;
        list[3] = down;
        list[4] = right;
        list[5] = yellow;
        list[6] = blue;
        list[7] = green;
        list[8] = red;
        list[9] = start;
        list[10] = pause;

        return list;
    }

}
