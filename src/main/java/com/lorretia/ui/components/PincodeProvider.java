/*
 * Keeps the current pincode in memory, loaded from the "pincode" key of
 * SharedPreferenceKeyValueTable at construction. setPincode changes only the memory copy until
 * setPincodePreference writes it back to that key.
 */
package com.lorretia.ui.components;

import android.content.Context;

import com.lorretia.storage.database.SharedPreferenceKeyValueTable;

public class PincodeProvider
{
    private Context mContext;
    private SharedPreferenceKeyValueTable mKeyValueTable;
    private String mPincode = "";

    public PincodeProvider(Context context) {
        mContext = context;
        mKeyValueTable = new SharedPreferenceKeyValueTable(mContext);
        mPincode = getPincodePreference();
    }

    public String getPincode() {
        return mPincode;
    }

    public void setPincode(String pincode) {
        mPincode = pincode;
    }

    public void setPincodePreference() {
        mKeyValueTable.put("pincode", mPincode);
    }

    private String getPincodePreference() {
        return mKeyValueTable.get("pincode");
    }

}
