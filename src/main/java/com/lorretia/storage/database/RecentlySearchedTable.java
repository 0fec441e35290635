/*
 * Stores searched keywords with the time each was first saved. It returns them newest first as
 * SearchResultItemByAutoComp items, either all of them or only those containing a given text. The
 * public getters only forward to the private query methods.
 */
package com.lorretia.storage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretia.entities.SearchResultItemByAutoComp;

import java.util.ArrayList;
import java.util.List;

public class RecentlySearchedTable {
    /**
     * The keyword column is both the primary key and case-insensitively unique, so one row exists
     * per keyword regardless of letter case.
     */
    private final static String mTableName = "HS18_Search_History";
    private final SQLiteDatabase mDatabase;
    private enum fields {
        keyword,timestamp
    }

    public RecentlySearchedTable(SQLiteDatabase database){
        mDatabase = database;
    }

    public List<SearchResultItemByAutoComp> getAllSearchedWords() {
        return getAllSearchedWordsFromDB();
    }

    public List<SearchResultItemByAutoComp> getFilteredWords(CharSequence keyWord) {
        return getFilterededWords(keyWord);
    }

    private ArrayList<SearchResultItemByAutoComp> getAllSearchedWordsFromDB(){
        ArrayList<SearchResultItemByAutoComp> mData = new ArrayList<>();
        final String columns[] = {fields.keyword.toString(), fields.timestamp.toString()};

        // The timestamp is CURRENT_TIMESTAMP text, which sorts in time order; it has second
        // resolution, so keywords saved in the same second come back in no defined order.
        Cursor cursor = mDatabase.query(mTableName, columns, null, null, null, null, fields.timestamp.toString() + " DESC");
        final int[] microLocationIndexes = new int[]{
                cursor.getColumnIndex(fields.keyword.toString()),
                cursor.getColumnIndex(fields.timestamp.toString())};

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                SearchResultItemByAutoComp item = new SearchResultItemByAutoComp(cursor.getString(microLocationIndexes[0]),true);
                mData.add(item);

            }
        }
        cursor.close();
        return mData;
    }

    private ArrayList<SearchResultItemByAutoComp> getFilterededWords(CharSequence keywords){
        ArrayList<SearchResultItemByAutoComp> mData = new ArrayList<>();
        final String columns[] = {fields.keyword.toString(), fields.timestamp.toString()};
        // The text is wrapped in % on both sides, so a match anywhere in the keyword counts: "sho"
        // matches "Shoes" and "running shoes". SQLite LIKE ignores case for ASCII letters by
        // default, and a % or _ inside the given text acts as a wildcard.
        Cursor cursor = mDatabase.query(mTableName, columns, fields.keyword.toString()+" LIKE ?", new String[] {"%"+keywords+"%"}, null, null, fields.timestamp.toString() + " DESC");
        final int[] microLocationIndexes = new int[]{
                cursor.getColumnIndex(fields.keyword.toString()),
                cursor.getColumnIndex(fields.timestamp.toString())};
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                SearchResultItemByAutoComp item = new SearchResultItemByAutoComp(cursor.getString(microLocationIndexes[0]),true);
                mData.add(item);

            }
        }
        cursor.close();
        return mData;
    }

    public static String getCreateTableCommand() {

        // saveKeyword never sets timestamp, so it always takes the CURRENT_TIMESTAMP default (UTC,
        // second resolution); the NOCASE unique constraint makes "Shoes" and "shoes" conflict.
        String q = String.format("CREATE TABLE IF NOT EXISTS %s (%s text primary key, %s DATETIME DEFAULT CURRENT_TIMESTAMP, UNIQUE (%s COLLATE NOCASE))", mTableName,fields.keyword, fields.timestamp, fields.keyword);

        return q;
    }

    /**
     * With CONFLICT_IGNORE, saving a keyword already present in any letter case keeps the existing
     * row and its first timestamp, so the keyword does not move to the top of the list.
     */
    public void saveKeyword(String keyword){
        ContentValues values = new ContentValues();
        values.put(fields.keyword.toString(), keyword);
        mDatabase.insertWithOnConflict(mTableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The match uses = with the column's default binary collation, so case must match exactly;
     * returns true when at least one row was removed.
     */
    public boolean deleteKeyword(String keyword){
        boolean isDeleted = false;

        isDeleted = mDatabase.delete(mTableName, fields.keyword.toString()+"=?", new String[]{keyword}) > 0;

        return isDeleted;
    }

    /**
     * A null where clause deletes every row.
     */
    public void clearAllHistory(){
        mDatabase.delete(mTableName,null,null);
    }


    public static String getDropTableCommand() {

        String q = "DROP TABLE IF EXISTS " + mTableName;
        return q;
    }
}
