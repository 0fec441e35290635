package com.lorretia.storage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * String values by key in a two-column table of the app's database. A key that has no row reads
 * as the default, "" unless one is given.
 */
public class SqlKeyValueTable {
    private final SQLiteDatabase mDatabase;
    private final static String keyValueTable = "Key_Value";
    private final static String passwordKey = "password";

    private enum fields {
        key, value
    }

    public SqlKeyValueTable(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    public static String getCreateTableCommand() {
        return String.format("CREATE TABLE IF NOT EXISTS %s(%s text primary key, %s text);", keyValueTable, fields.key, fields.value);
    }

    /**
     * Removes the stored password, which older versions kept in this table.
     */
    public static String deletePasswordKey() {
        return String.format("DELETE FROM %s WHERE %s = '%s';", keyValueTable, fields.key, passwordKey);
    }

    public String get(String key) {
        return get(key, "");
    }

    public String get(String key, String defaultValue) {
        String value = defaultValue;
        Cursor cursor = mDatabase.query(keyValueTable, new String[]{fields.value.toString()},
                fields.key + "=?", new String[]{key}, null, null, null);
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    public void set(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(fields.key.toString(), key);
        values.put(fields.value.toString(), value);
        mDatabase.insertWithOnConflict(keyValueTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String key) {
        mDatabase.delete(keyValueTable, fields.key + "=?", new String[]{key});
    }
}
