/*
 * Turns a Throwable into a text report of app version, SDK level, logged-in user id, current date
 * and stack trace, and sends it through LogService on a new background thread. Reports that are
 * not accepted stay in the key-value table under EXCEPTION_LOG and are prepended to the next
 * report, so a later accepted send clears the whole backlog. Device and user details are read
 * once, when the single instance is built.
 */
package com.lorretia.utils;

import android.os.Build;
import android.util.Log;

import com.lorretia.application.Device;
import com.lorretia.application.HS18Application;
import com.lorretia.common.DatabaseKeyValueKeys;
import com.lorretia.entities.BaseEntity;
import com.lorretia.services.scheduler.LogService;
import com.lorretia.storage.database.SqlKeyValueTable;

import java.util.Date;

public class ExceptionLogUtil {

    private static ExceptionLogUtil sInstance;
    private String deviceInfo;
    private final SqlKeyValueTable mKeyValueTable;
    private final Device mDevice;
    private LogService logService = LogService.getInstance();

    /**
     * Needs HS18Application to already supply its device and key-value table, so the first
     * getInstance call must come after both exist.
     */
    private ExceptionLogUtil() {
        this.mDevice = HS18Application.getInstance().getDevice();
        this.mKeyValueTable = HS18Application.getKeyValueTable();
        setDeviceInfo();
    }

    private void setDeviceInfo() {
        deviceInfo = "App Ver : "+   mDevice.getAppVersionName()
                +"\nSdk : "
                + String.valueOf(Build.VERSION.SDK_INT)
                +"\nUserId : "+  mKeyValueTable.get(DatabaseKeyValueKeys.LOGIN_USER_ID.name());
    }

    public static ExceptionLogUtil getInstance() {
        if(sInstance==null){
            sInstance = new ExceptionLogUtil();
        }
        return sInstance;
    }

    public void log(Throwable tr) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(deviceInfo)
                    .append("\nDate : ")
                    .append(new Date())
                    .append("\nException : ")
                    .append(Log.getStackTraceString(tr));
          new Thread(new Runnable() {
            @Override
            public void run() {
                // The class lock lets only one upload thread at a time read, send and rewrite the
                // stored backlog, so concurrent reports do not overwrite each other's saved text.
                synchronized (ExceptionLogUtil.class) {
                if (mKeyValueTable.get(DatabaseKeyValueKeys.EXCEPTION_LOG.name()).length() > 0) {
                    buffer.insert(0, mKeyValueTable.get(DatabaseKeyValueKeys.EXCEPTION_LOG.name()) + "\n");
                }
                try {
                    // An OKAY status empties the backlog; any other status stores the combined
                    // text, old backlog first, for the next call to pick up.
                    if (logService.log(buffer.toString()).getStatus().equals(BaseEntity.Status.OKAY)) {
                        mKeyValueTable.set(DatabaseKeyValueKeys.EXCEPTION_LOG.name(),"");
                    } else {
                        mKeyValueTable.set(DatabaseKeyValueKeys.EXCEPTION_LOG.name(), buffer.toString());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                }
            }
        }).start();
    }
}
