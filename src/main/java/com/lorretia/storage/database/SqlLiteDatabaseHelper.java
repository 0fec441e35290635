/*
 * Manages the app's SQLite file through one shared SQLiteOpenHelper. On first creation it builds
 * six tables from each table class's create command. On a version change it rebuilds tables
 * according to the stored old version. Callers must go through getInstance because the constructor
 * is private.
 */
package com.lorretia.storage.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SqlLiteDatabaseHelper extends  SQLiteOpenHelper{

    private static SqlLiteDatabaseHelper sInstance;
    private final static String mDatabaseName = "hs18.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the version stored on the
     * device as oldVersion.
     */
    private final static int mDatabaseVersion = 8;
    /**
     * Instance state that onCreate appends to on each call; it is not cleared afterwards.
     */
    List<String> mTableList = new ArrayList<String>();

    private SqlLiteDatabaseHelper(Context context) {
        super(context, mDatabaseName , null, mDatabaseVersion);
    }

    public static SqlLiteDatabaseHelper getInstance(Context context) {
        if(sInstance == null) {
            synchronized (SqlLiteDatabaseHelper.class) {
                if(sInstance == null) {
                    // Only the context from the first call is kept; contexts passed on later calls
                    // are ignored.
                    sInstance = new SqlLiteDatabaseHelper(context);
                }
            }
        }
        return sInstance;

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        mTableList.add(SqlKeyValueTable.getCreateTableCommand());
        mTableList.add(CategoryTable.getCreateTableCommand());
        mTableList.add(CategoryProdTable.getCreateTableCommand());
        mTableList.add(CustomHomePrefTable.getCreateTableCommand());
        mTableList.add(RecentProductTable.getCreateTableCommand());
        mTableList.add(RecentlySearchedTable.getCreateTableCommand());
        for (String createTableSQL : mTableList) {
            sqLiteDatabase.execSQL(createTableSQL);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Every old version except 7 has the recently-searched table created here. On every
        // upgrade the recent-products table is dropped and recreated, so its rows are lost.
        if (oldVersion != 7) {
            sqLiteDatabase.execSQL(RecentlySearchedTable.getCreateTableCommand());
        }
        sqLiteDatabase.execSQL(RecentProductTable.getDropTableCommand());
        sqLiteDatabase.execSQL(RecentProductTable.getCreateTableCommand());

        // Case 4 falls through to case 5 unless the target is 5, so 4→8 runs both cases. Old
        // versions such as 6 or 7 run neither case.
        switch (oldVersion) {
            case 4:
                sqLiteDatabase.execSQL(CategoryTable.getDropTableCommand());
                sqLiteDatabase.execSQL(CategoryProdTable.getDropTableCommand());
                sqLiteDatabase.execSQL(CustomHomePrefTable.getDropTableCommand());
                sqLiteDatabase.execSQL(CategoryTable.getCreateTableCommand());
                sqLiteDatabase.execSQL(CategoryProdTable.getCreateTableCommand());
                sqLiteDatabase.execSQL(CustomHomePrefTable.getCreateTableCommand());
                // A failed password-key delete is only printed, so the rest of the upgrade still
                // runs.
                try {
                    sqLiteDatabase.execSQL(SqlKeyValueTable.deletePasswordKey());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (newVersion == 5) {
                    return;
                }

            case 5:
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SCAN_HISTORY");
        }
    }
}
