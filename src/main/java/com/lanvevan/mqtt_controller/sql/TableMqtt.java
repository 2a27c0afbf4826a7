/*
 * Reads and writes MqttItem rows in the Mqtt table through the shared DBHelper, following the same
 * pattern as TableCmd. Rows map by position to uid, name, ip, port and team, which is the MqttItem
 * constructor order used in getList and get. team acts as the grouping key: delete(String) and
 * isExist(String) match every row that holds it.
 */
package com.lanvevan.mqtt_controller.sql;

import android.database.Cursor;

import com.lanvevan.mqtt_controller.item.MqttItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"UnusedReturnValue", "SameParameterValue"})

public class TableMqtt {
    private static final String TAG = "TableMqtt";

    public static final String TABLE_NAME = "Mqtt";
    public static final String[] FIELD_NAMES = {Field.UID, Field.NAME, Field.IP, Field.PORT, Field.TEAM};
    // port is the only column that may be null; name, ip and team are NOT NULL.
    public static final String[] FIELD_TYPES = {"INTEGER PRIMARY KEY ASC AUTOINCREMENT", "TEXT NOT NULL", "TEXT NOT NULL", "INTEGER", "TEXT NOT NULL"};

    public class Field {
        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String IP = "ip";
        public static final String PORT = "port";
        public static final String TEAM = "team";
    }

    private DBHelper dbHelper;

    public TableMqtt() {
        dbHelper = DBHelper.sharedInstance();
    }

    public List<MqttItem> getList() {
        List<MqttItem> list = new ArrayList<>();

        Cursor cursor = dbHelper.select(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            MqttItem item = new MqttItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4));
            list.add(item);
        }
        cursor.close();
        return list;
    }

    // Returns the row with the highest uid, or null when the table is empty.
    public MqttItem get() {
        Cursor cursor = dbHelper.rawQuery(
                "SELECT * FROM " + TABLE_NAME + " ORDER BY " + Field.UID + " DESC LIMIT 1", null);
        MqttItem item = null;
        if (cursor.moveToNext()) {
            item = new MqttItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4));
        }
        cursor.close();
        return item;
    }

    public MqttItem add(MqttItem item) {
        String[] key = {Field.NAME, Field.IP, Field.PORT, Field.TEAM};
        // port is passed as its decimal text, for example 8080 becomes "8080". The INTEGER column
        // affinity stores it as a number, so getInt reads it back as an int.
        String[] value = {item.getName(), item.getIp(), String.valueOf(item.getPort()), item.getTeam()};
        long index = dbHelper.insert(TABLE_NAME, key, value);
        // A negative result means the insert failed; null is returned and uid is left unchanged.
        if (index < 0) {
            return null;
        } else {
            item.setUid(index);
            return item;
        }
    }

    // Matches by uid and rewrites name, ip, port and team; returns false when no row has that uid.
    public boolean update(MqttItem item) {
        String[] key = {Field.NAME, Field.IP, Field.PORT, Field.TEAM};
        String[] value = {item.getName(), item.getIp(), String.valueOf(item.getPort()), item.getTeam()};
        String where = Field.UID + " = ?";
        String[] args = {String.valueOf(item.getUid())};

        return (dbHelper.update(TABLE_NAME, key, value, where, args) > 0);
    }

    public boolean delete(long uid) {
        String where = Field.UID + " = ?";
        String[] args = {String.valueOf(uid)};

        return (dbHelper.delete(TABLE_NAME, where, args) > 0);
    }

    // Removes every row with this team; returns false when none matched.
    public boolean delete(String team) {
        String where = Field.TEAM + " = ?";
        String[] args = {team};

        return (dbHelper.delete(TABLE_NAME, where, args) > 0);
    }

    // Uses the same snapshot-and-stop-at-first-failure loop as TableCmd.delete(); an empty table
    // returns true.
    public boolean delete() {
        List<MqttItem> list = getList();
        for (int i = 0; i < list.size(); i++) {
            boolean flag = delete(list.get(i).getUid());
            if (flag == false) {
                return false;
            }
        }
        return true;
    }

    public boolean isExist(String team) {
        Cursor cursor = dbHelper.rawQuery(
                "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + Field.TEAM + " = ?",
                new String[]{team});
        // True when at least one row holds the team.
        boolean exist = cursor.moveToNext() && cursor.getInt(0) > 0;
        cursor.close();
        return exist;
    }

    public long getCount() {
        Cursor cursor = dbHelper.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        long count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

}
