/*
 * Hands out table helpers that share one writable SQLiteDatabase obtained from
 * SqlLiteDatabaseHelper.getInstance, plus a key-value store built from the context alone. The
 * constructor tries to open the database. If that throws, the handle stays null and getWritableDb
 * tries again on the next table request. Each getter builds its helper on the first call and
 * returns that same instance afterwards, so state such as the category cache is shared by all
 * callers of this Database.
 */
package com.lorretia.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    private SQLiteDatabase mWritableDatabase;
    private SqlKeyValueTable mSqlKeyValueStore;
    private SharedPreferenceKeyValueTable mSharedPreferenceKeyValueStore;
    private CategoryTable mCategoryTable;
    private CategoryProdTable mCategoryProductTable;
    private CustomHomePrefTable mCustomHomePrefTable;
    private RecentProductTable mRecentProductTable;
    private RecentlySearchedTable mRecentlySearchedTable;

    private final Context mContext;

    /**
     * Exceptions are printed and swallowed, so construction completes even when the database
     * cannot be opened.
     */
    public Database(Context context) {
        mContext = context;
        try {
            SqlLiteDatabaseHelper mSqlHelper = SqlLiteDatabaseHelper.getInstance(mContext);
            mWritableDatabase = mSqlHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns null if opening fails again, and a helper built at that point keeps the null handle.
     */
    private SQLiteDatabase getWritableDb() {
        if (mWritableDatabase == null) {
            try {
                SqlLiteDatabaseHelper mSqlHelper = SqlLiteDatabaseHelper.getInstance(mContext);
                mWritableDatabase = mSqlHelper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
        return mWritableDatabase;
    }

    public SqlKeyValueTable getSqlKeyValueTable() {
        if (mSqlKeyValueStore == null) {
            mSqlKeyValueStore = new SqlKeyValueTable(getWritableDb());
        }
        return mSqlKeyValueStore;
    }

    /**
     * Built from the context only, so it does not depend on the SQLite handle opening.
     */
    public SharedPreferenceKeyValueTable getSharedPreferenceKeyValueTable() {
        if (mSharedPreferenceKeyValueStore == null) {
            mSharedPreferenceKeyValueStore = new SharedPreferenceKeyValueTable(mContext);
        }
        return mSharedPreferenceKeyValueStore;
    }

    /**
     * The first call runs a full query, because the CategoryTable constructor loads the whole
     * table into memory.
     */
    public CategoryTable getCategoryTable() {
        if (mCategoryTable == null) {
            mCategoryTable = new CategoryTable(getWritableDb());
        }
        return mCategoryTable;

    }

    public CategoryProdTable getCategoryProductTable() {
        if (mCategoryProductTable == null) {
            mCategoryProductTable = new CategoryProdTable(getWritableDb());
        }
        return mCategoryProductTable;
    }

    public CustomHomePrefTable getCustomHomePrefTable() {
        if (mCustomHomePrefTable == null) {
            mCustomHomePrefTable = new CustomHomePrefTable(getWritableDb());
        }
        return mCustomHomePrefTable;

    }
    public RecentProductTable getRecentProductTable() {
        if (mRecentProductTable == null) {
            mRecentProductTable = new RecentProductTable(getWritableDb());
        }
        return mRecentProductTable;

    }

    public RecentlySearchedTable getRecentlySearchedTable() {
        if (mRecentlySearchedTable == null) {
            mRecentlySearchedTable = new RecentlySearchedTable(getWritableDb());
        }
        return mRecentlySearchedTable;
    }
}
