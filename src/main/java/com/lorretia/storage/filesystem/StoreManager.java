/*
 * Builds a Database and a FileSystem from the same Context, so callers reach both storage layers
 * through one object.
 */
package com.lorretia.storage.filesystem;

import android.content.Context;

import com.lorretia.storage.database.Database;

public class StoreManager {
    private final Context mContext;
    private Database mDatabase;
    private final FileSystem mFileSystem;

    public StoreManager(Context context) {
        mContext = context;
        mDatabase = new Database(mContext);
        mFileSystem = new FileSystem(mContext);
    }

    public Database getDatabase() {
        return mDatabase;
    }

    public FileSystem getFileSystem() {
        return mFileSystem;
    }

}
