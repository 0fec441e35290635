/*
 * Stores a set of category id strings in a one-column table. setNonDisplayCategoryListPref
 * replaces the stored rows with the given set, and getNonDisplayCategoryListPref reads them back
 * into a HashSet, so insertion order is not kept.
 */
package com.lorretia.storage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public class CustomHomePrefTable {
    private final SQLiteDatabase mDatabase;
    private final static String caterorgyPreferenceMapping = "Cat_Pref_Map";

    private enum fields {
        category_id
    }

    public CustomHomePrefTable(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    public static String getCreateTableCommand() {

        return String.format("CREATE TABLE IF NOT EXISTS %s(%s text primary key );", caterorgyPreferenceMapping, fields.category_id);
    }

    public void setNonDisplayCategoryListPref(Set<String> dataList) {
        // Rows matched by this delete are removed before the new ids go in; the bound "-1" is
        // compared as text against the text column.
        mDatabase.delete(caterorgyPreferenceMapping, "category_id>?", new String[]{-1 + ""});
        // One ContentValues is reused because each put overwrites its only column;
        // CONFLICT_REPLACE collapses a repeated id into a single row.
        ContentValues values = new ContentValues();
        for (String data : dataList) {
            values.put(fields.category_id.toString(), data);
            mDatabase.insertWithOnConflict(caterorgyPreferenceMapping, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

    }

    public Set<String> getNonDisplayCategoryListPref() {

        Set<String> categories = new HashSet<String>();

        Cursor cursor = mDatabase.query(caterorgyPreferenceMapping, null, null, null, null, null, null);
        Integer categoryIdIndex = cursor.getColumnIndex(fields.category_id.toString());

        // moveToFirst returns false on an empty table, which gives an empty set.
        if (cursor.moveToFirst()) {
            do {
                categories.add(cursor.getString(categoryIdIndex));
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return categories;
    }

    public static String getDropTableCommand() {

        String q = "DROP TABLE IF EXISTS " + caterorgyPreferenceMapping;
        return q;
    }
}
