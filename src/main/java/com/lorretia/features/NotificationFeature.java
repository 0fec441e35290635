/*
 * Registers the push token with the notification service and skips the call once a success is
 * stored, recording each outcome in the key-value table under a fixed key. It also offers an app
 * notifier built on the same table.
 */
package com.lorretia.features;

import com.lorretia.application.HS18Application;
import com.lorretia.notifications.AppNotifier;
import com.lorretia.services.NotificationService;
import com.lorretia.storage.database.SqlKeyValueTable;

public class NotificationFeature {

  private static NotificationFeature sInstance;
  private AppNotifier mAppNotifier;
  private final SqlKeyValueTable mKeyValueTable;
  private final String GCM_REGISTER_TOKEN_FLAG = "gcmRegisterTokenValue";

  public static NotificationFeature getInstance() {
    if (sInstance == null) {
      sInstance = new NotificationFeature();
    }
    return sInstance;
  }

  private NotificationFeature() {
    mKeyValueTable = HS18Application.getKeyValueTable();
    mAppNotifier = new AppNotifier(HS18Application.getInstance(), mKeyValueTable);
  }

  public AppNotifier getAppNotifier() {
    return mAppNotifier;
  }

  public boolean registerGCMToken(String gcmToken) {
    // A stored "true" in any letter case skips the network call, and any other stored value leads
    // to a new attempt. The table's get must return non-null here, since toLowerCase is called on
    // its result directly.
    if (mKeyValueTable.get(GCM_REGISTER_TOKEN_FLAG).toLowerCase().equals("true")) {
      return true;
    }
    boolean status = NotificationService.getInstance().registerGCMToken(gcmToken);
    // The outcome is stored even when it is false, so the next call tries to register again.
    mKeyValueTable.set(GCM_REGISTER_TOKEN_FLAG, String.valueOf(status));
    return status;
  }

  /**
   * Setting false makes the next registerGCMToken call go to the service again.
   */
  public void setGCMTokenFlag(boolean status) {
    mKeyValueTable.set(GCM_REGISTER_TOKEN_FLAG, String.valueOf(status));
  }
}
