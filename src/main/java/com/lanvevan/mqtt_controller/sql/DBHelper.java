/*
 * Keeps one process-wide SQLite helper and its writable database, so table code can run queries
 * through thin wrappers around SQLiteDatabase. The first open of a new database runs onCreate,
 * which builds every table from the parallel name and type arrays in DBSchema. The wrapper methods
 * all use the db field that init fills, so they only work between init and closeDB.
 */
package com.lanvevan.mqtt_controller.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that DBSchema describes. init opens it before a read or write, closeDB closes
 * it after, and the tables reach it through sharedInstance.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;

    private SQLiteDatabase db;

    private DBHelper(Context context) {
        super(context, DBSchema.DB_NAME, null, DBSchema.VERSION);
    }

    public static void init(Context context) {
        // Each init makes a fresh helper and replaces the previous one, so callers reached through
        // sharedInstance see the newest database.
        instance = new DBHelper(context);
        instance.db = instance.getWritableDatabase();
    }

    public static void closeDB() {
        instance.close();
    }

    public static DBHelper sharedInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < DBSchema.TABLES.length; i++) {
            // For TABLES[i] = "t" with fields {"a", "b"} and types {"INTEGER", "TEXT"}, the loops
            // build "CREATE TABLE t (a INTEGER, b TEXT)"; FIELD_TYPES[i] must be at least as long
            // as FIELD_NAMES[i].
            StringBuilder sql = new StringBuilder("CREATE TABLE " + DBSchema.TABLES[i] + " (");
            for (int j = 0; j < DBSchema.FIELD_NAMES[i].length; j++) {
                sql.append(j == 0 ? "" : ", ").append(DBSchema.FIELD_NAMES[i][j]).append(" ").append(DBSchema.FIELD_TYPES[i][j]);
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
                         String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public long insert(String table, String[] keys, String[] values) {
        return db.insert(table, null, toValues(keys, values));
    }

    public int update(String table, String[] keys, String[] values, String where, String[] args) {
        return db.update(table, toValues(keys, values), where, args);
    }

    public int delete(String table, String where, String[] args) {
        return db.delete(table, where, args);
    }

    /**
     * Every value goes in as a string; values must have at least as many entries as keys, and a
     * repeated key keeps its last value.
     */
    private ContentValues toValues(String[] keys, String[] values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < keys.length; i++) {
            contentValues.put(keys[i], values[i]);
        }
        return contentValues;
    }
}
