/*
 * Stores user profile fields (first and last name, email, mobile and login phone) as string
 * entries in a SqlKeyValueTable under fixed keys. The setters write only non-blank values, so a
 * blank argument keeps whatever was stored before. removedUserDetails deletes all five keys.
 */
package com.lorretia.storage.database;

import android.text.TextUtils;

public class DeviceUserDetail {
    private final SqlKeyValueTable mKeyValueTable;
    /**
     * These key strings identify the stored entries; changing one leaves values saved under the
     * old key unreachable.
     */
    private final String F_NAME_KEY = "user_first_name";
    private final String L_NAME_KEY = "user_last_name";
    private final String MOBILE_NO_KEY = "user_mobile_no";
    private final String EMAIL_ID_KEY = "user_email_id";
    private final String LOGIN_PHONE_NO_KEY = "login_phone_no";

    public DeviceUserDetail(SqlKeyValueTable keyValueTable) {
        mKeyValueTable = keyValueTable;
    }

    public String getFirstName() {
        return mKeyValueTable.get(F_NAME_KEY);
    }

    public String getLastName() {
        return mKeyValueTable.get(L_NAME_KEY);
    }

    public String getMobileNo(){return mKeyValueTable.get(MOBILE_NO_KEY);}

    public String getEmailId() {
        return mKeyValueTable.get(EMAIL_ID_KEY);
    }

    public String getLoginPhoneNumber(){return mKeyValueTable.get(LOGIN_PHONE_NO_KEY);}
    //-----------******** Setter Methods ******--------------------------------

    public void setUserDetails(String firstName, String lastName, String emailId, String mobile) {

        // The login phone number is not set here; it is written only through setLoginPhoneNumber.
        setUserName(firstName, lastName);
        setEmailId(emailId);
        setMobileNo(mobile);
    }

    /**
     * Both names must be non-null, because trim is called on them directly. A blank name, or
     * "guest" in any letter case, is not stored and leaves the previous value. Each name is
     * checked on its own: ("GUEST", "X") stores only the last name "X".
     */
    void setUserName(String firstName, String lastName) {
        if (firstName.trim().length() > 0 && !firstName.equalsIgnoreCase("guest")) {
            mKeyValueTable.set(F_NAME_KEY, firstName);
        }
        if (lastName.trim().length() > 0 && !lastName.equalsIgnoreCase("guest")) {
            mKeyValueTable.set(L_NAME_KEY, lastName);
        }

    }
    /**
     * Null, empty and whitespace-only emails are ignored, and the stored email is kept.
     */
    void setEmailId(String emailId) {
        if ((emailId != null) && !TextUtils.isEmpty(emailId) && emailId.trim().length() > 0) {
            mKeyValueTable.set(EMAIL_ID_KEY, emailId);
        }
    }
    /**
     * number must be non-null because trim is called directly; a whitespace-only value is ignored.
     */
    void setLoginPhoneNumber(String number) {
        if (number.trim().length() > 0) {
            mKeyValueTable.set(LOGIN_PHONE_NO_KEY, number);
        }
    }
    public void setMobileNo(String number){
        if (number != null && !TextUtils.isEmpty(number) && number.trim().length() > 0) {
            mKeyValueTable.set(MOBILE_NO_KEY, number);
        }
    }

    /**
     * Clears all five keys, including the login phone number that setUserDetails never writes.
     */
    public void removedUserDetails(){
        mKeyValueTable.delete(F_NAME_KEY);
        mKeyValueTable.delete(L_NAME_KEY);
        mKeyValueTable.delete(EMAIL_ID_KEY);
        mKeyValueTable.delete(MOBILE_NO_KEY);
        mKeyValueTable.delete(LOGIN_PHONE_NO_KEY);
    }
}
