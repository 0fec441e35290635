/*
 * Keys for stored key-value entries; hs18_auth_app keeps its lowercase name, so its name() differs
 * in case from the others.
 */
package com.lorretia.common;

public enum DatabaseKeyValueKeys{
    IS_USER_LOGGED_IN,
    LOGIN_USER_ID,
    hs18_auth_app,
    USER_EMAIL_ID,
    USER_SERVICE_PROVIDER,
    USER_PHONE_NO,
    IS_EDIT_ALLOWED,
    EXCEPTION_LOG,
    LIVE_VIDEO_URL
}
