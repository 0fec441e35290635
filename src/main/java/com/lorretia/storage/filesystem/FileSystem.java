/*
 * Reads and writes text files in the app's private files directory, using the wrapped Context.
 * saveFile writes through openFileOutput and readFile resolves getFilesDir, both in the app's
 * files directory, so a saved name can be read back.
 */
package com.lorretia.storage.filesystem;

import android.content.Context;

import com.lorretia.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileSystem {
    private Context mContext;

    public FileSystem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
    /**
     * Lines are appended without separators, so line breaks are dropped. Any exception, such as a
     * missing file, is swallowed, so the result is the text read so far, possibly empty.
     */
    public String readFile(String fileName) {
        StringBuilder fileData = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(getFile(fileName)));
            String line = null;
            while ((line = reader.readLine()) != null) {
                fileData.append(line);
            }
        } catch (Exception ex) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return fileData.toString();
    }

    public void saveFile(String fileName, String data) {
        try {
            // MODE_PRIVATE replaces any existing file of that name. getBytes uses the platform
            // default charset. Failures are logged, not thrown.
            FileOutputStream fileOutput = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fileOutput.write(data.getBytes());
            } finally {
                fileOutput.close();
            }
        } catch (Exception ex) {
            LogUtil.getInstance().logE("FILE_SYSTEM", ex.getMessage(), ex);
        }
    }

    private File getFile(String fileName) {
        return new File(mContext.getFilesDir(), fileName);

    }

}
