package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A bank offered for net banking. Banks sort by name, ignoring case.
 */
public class Bank implements Comparable<Bank> {

    @SerializedName("bankName")
    private String mBankName = "";

    @SerializedName("bankCode")
    private String mBankCode = "";

    public String getBankName() {
        return mBankName;
    }

    public String getBankCode() {
        return mBankCode;
    }

    /**
     * Orders by name ignoring case; a null name sorts as "".
     */
    @Override
    public int compareTo(Bank other) {
        String name = (mBankName == null) ? "" : mBankName;
        String otherName = (other.mBankName == null) ? "" : other.mBankName;
        return name.compareToIgnoreCase(otherName);
    }
}
