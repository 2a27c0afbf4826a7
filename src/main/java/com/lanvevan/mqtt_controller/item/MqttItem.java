/*
 * Holds one stored broker entry (uid, name, address, port and team) and lets it travel between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must agree
 * on field order. CREATOR is the entry point Android uses to rebuild an item from a parcel.
 */
package com.lanvevan.mqtt_controller.item;

import android.os.Parcel;
import android.os.Parcelable;

public class MqttItem implements Parcelable {
    /**
     * Class loader passed to every readValue call when an item is rebuilt from a parcel.
     */
    private static final ClassLoader CL;

    static {
        CL = MqttItem.class.getClassLoader();
    }

    private long uid;
    private String name;
    private String ip;
    private int port;
    private String team;

    public MqttItem(long uid, String name, String ip, int port, String team) {
        this.uid = uid;
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.team = team;
    }

    // Reads values in the order writeToParcel writes them: uid, name, ip, port, team.
    private MqttItem(Parcel in) {
        // readValue yields boxed objects, so uid and port are cast to Long and Integer and then
        // unboxed; a value written as any other type would fail the cast here.
        this(((Long) in.readValue(CL)).longValue(), ((String) in.readValue(CL)), ((String) in.readValue(CL)),
                ((Integer) in.readValue(CL)).intValue(), ((String) in.readValue(CL)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(uid);
        parcel.writeValue(name);
        parcel.writeValue(ip);
        parcel.writeValue(port);
        parcel.writeValue(team);
    }

    public static final Parcelable.Creator<MqttItem> CREATOR = new Parcelable.Creator<MqttItem>() {

        @Override
        public MqttItem createFromParcel(Parcel in) {
            return new MqttItem(in);
        }

        @Override
        public MqttItem[] newArray(int size) {
            return new MqttItem[size];
        }

    };

    public long getUid() {
        return uid;
    }

    /**
     * uid is the only field with a setter, so it is the one value that can change after
     * construction.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getTeam() {
        return team;
    }
}
