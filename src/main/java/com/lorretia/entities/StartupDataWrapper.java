/*
 * Top-level startup response: "responseData" carries the startup details and "updateVersionMsg"
 * the app version status.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class StartupDataWrapper extends BaseEntity {

    @SerializedName("responseData")
    private StartUpDetails startUpDetails;

    @SerializedName("updateVersionMsg")
    private AppVersionStatus appVersionStatus;

    public StartupDataWrapper() {

        // Both start as new objects, so the getters are non-null when the response omits either
        // key, unless setAppVersionStatus is given null.
        startUpDetails = new StartUpDetails();
        appVersionStatus = new AppVersionStatus();
    }

    public StartUpDetails getStartUpDetails() {
        return startUpDetails;
    }

    public AppVersionStatus getAppVersionStatus() {
        return appVersionStatus;
    }

    public void setAppVersionStatus(AppVersionStatus appVersionStatus) {
        this.appVersionStatus = appVersionStatus;
    }
}
