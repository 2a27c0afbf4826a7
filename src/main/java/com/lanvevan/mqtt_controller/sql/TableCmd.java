/*
 * Reads and writes CmdItem rows in the Cmd table through the shared DBHelper instance. Reads build
 * each CmdItem from columns 0 to 12 by position, so that numbering must match FIELD_NAMES: uid,
 * id, then stop through pause. Writes never supply uid, letting the autoincrement primary key
 * assign it, and add copies the new key back into the item. The id column may repeat, so the
 * id-based methods cover every row that shares an id, and get(long) returns the newest of them.
 */
package com.lanvevan.mqtt_controller.sql;

import android.database.Cursor;

import com.lanvevan.mqtt_controller.item.CmdItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"UnusedReturnValue", "SameParameterValue"})
/*
command:
stop(p),up(w),left(a),down(s),right(d),yellow(4),blue(1),green(2),red(3),start(x),pause(y)
 */

public class TableCmd {
    private static final String TAG = "TableCmd";

    public static final String TABLE_NAME = "Cmd";
    // FIELD_NAMES and FIELD_TYPES are parallel, so entry i of one describes entry i of the other.
    // Only id may be null; the eleven command columns are NOT NULL, so every command in a stored
    // CmdItem must be non-null.
    public static final String[] FIELD_NAMES = {Field.UID, Field.ID,
            Field.STOP, Field.UP, Field.LEFT, Field.DOWN, Field.RIGHT, Field.YELLOW, Field.BLUE,
            Field.GREEN, Field.RED, Field.START, Field.PAUSE};
    public static final String[] FIELD_TYPES = {"INTEGER PRIMARY KEY ASC AUTOINCREMENT", "INTEGER",
            "TEXT NOT NULL", "TEXT NOT NULL", "TEXT NOT NULL", "TEXT NOT NULL", "TEXT NOT NULL",
            "TEXT NOT NULL", "TEXT NOT NULL", "TEXT NOT NULL", "TEXT NOT NULL", "TEXT NOT NULL", "TEXT NOT NULL"};

    public class Field {
        public static final String UID = "uid";
        public static final String ID = "id";
        public static final String STOP = "stop";
        public static final String UP = "up";
        public static final String LEFT = "left";
        public static final String DOWN = "down";
        public static final String RIGHT = "right";
        public static final String YELLOW = "yellow";
        public static final String BLUE = "blue";
        public static final String GREEN = "green";
        public static final String RED = "red";
        public static final String START = "start";
        public static final String PAUSE = "pause";
    }

    // Obtained from DBHelper.sharedInstance() in the constructor; every query in this class goes
    // through it.
    private DBHelper dbHelper;

    public TableCmd() {
        dbHelper = DBHelper.sharedInstance();
    }

    public List<CmdItem> getList() {
        List<CmdItem> list = new ArrayList<>();

        // No selection, ordering or limit, so all rows are returned; an empty table yields an
        // empty list, never null.
        Cursor cursor = dbHelper.select(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            CmdItem item = new CmdItem(
                    cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
            list.add(item);
        }
        cursor.close();
        return list;
    }

    public CmdItem get() {
        // Under AUTOINCREMENT the highest uid is the most recently inserted row; null is returned
        // when the table is empty.
        Cursor cursor = dbHelper.rawQuery(
                "SELECT * FROM " + TABLE_NAME + " ORDER BY " + Field.UID + " DESC LIMIT 1", null);
        CmdItem item = null;
        if (cursor.moveToNext()) {
            item = new CmdItem(
                    cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
        }
        cursor.close();
        return item;
    }

    public CmdItem get(long id) {
        // The id is passed as a bound argument string; if rows with uids 3 and 7 both hold id 5,
        // get(5) returns the row with uid 7.
        Cursor cursor = dbHelper.rawQuery(
                "SELECT * FROM " + TABLE_NAME + " WHERE " + Field.ID + " = ? ORDER BY " + Field.UID + " DESC LIMIT 1",
                new String[]{String.valueOf(id)});
        CmdItem item = null;
        if (cursor.moveToNext()) {
            item = new CmdItem(
                    cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
        }
        cursor.close();
        return item;
    }

    public CmdItem add(CmdItem item) {
        // key and value are parallel; uid is left out so the database generates it.
        String[] key = {Field.ID, Field.STOP, Field.UP, Field.LEFT, Field.DOWN, Field.RIGHT, Field.YELLOW,
                Field.BLUE, Field.GREEN, Field.RED, Field.START, Field.PAUSE};
        String[] value = {String.valueOf(item.getId()), item.getStop(), item.getUp(), item.getLeft(), item.getDown(),
                item.getRight(), item.getYellow(), item.getBlue(), item.getGreen(), item.getRed(),
                item.getStart(), item.getPause()};
        long index = dbHelper.insert(TABLE_NAME, key, value);
        // A negative insert result is treated as failure: null is returned and the item's uid is
        // left as it was.
        if (index < 0) {
            return null;
        } else {
            item.setUid(index);
            return item;
        }
    }

    // Locates the row by uid and rewrites id and all eleven commands. It returns true only when at
    // least one row changed, so an item whose uid matches no row gives false.
    public boolean update(CmdItem item) {
        String[] key = {Field.ID, Field.STOP, Field.UP, Field.LEFT, Field.DOWN, Field.RIGHT, Field.YELLOW,
                Field.BLUE, Field.GREEN, Field.RED, Field.START, Field.PAUSE};
        String[] value = {String.valueOf(item.getId()), item.getStop(), item.getUp(), item.getLeft(), item.getDown(),
                item.getRight(), item.getYellow(), item.getBlue(), item.getGreen(), item.getRed(),
                item.getStart(), item.getPause()};
        String where = Field.UID + " = ?";
        String[] args = {String.valueOf(item.getUid())};

        return (dbHelper.update(TABLE_NAME, key, value, where, args) > 0);
    }

    public boolean delete(long uid) {
        String where = Field.UID + " = ?";
        String[] args = {String.valueOf(uid)};

        return (dbHelper.delete(TABLE_NAME, where, args) > 0);
    }

    // Removes every row carrying this id; returns false when none matched.
    public boolean deleteById(long id) {
        String where = Field.ID + " = ?";
        String[] args = {String.valueOf(id)};

        return (dbHelper.delete(TABLE_NAME, where, args) > 0);
    }

    // Deletes row by row from a snapshot taken by getList and stops at the first failed delete,
    // leaving the later rows in place; an empty table returns true.
    public boolean delete() {
        List<CmdItem> list = getList();
        for (int i = 0; i < list.size(); i++) {
            boolean flag = delete(list.get(i).getUid());
            if (flag == false) {
                return false;
            }
        }
        return true;
    }

    public boolean isExist(long id) {
        Cursor cursor = dbHelper.rawQuery(
                "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + Field.ID + " = ?",
                new String[]{String.valueOf(id)});
        // moveToNext guards against an empty cursor before the count is read.
        boolean exist = cursor.moveToNext() && cursor.getInt(0) > 0;
        cursor.close();
        return exist;
    }

    public long getCount() {
        Cursor cursor = dbHelper.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        long count = 0;
        if (cursor.moveToNext()) {
            // COUNT(*) is read with getInt and widened to long.
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

}
