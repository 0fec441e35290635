package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents complete json object defined for getting emi details.
 */

public class EmiBank {
    @SerializedName("emiBankName")
    private String mName;

    /**
     * One entry per EMI option. The list is returned as is, so callers' changes alter this object.
     */
    @SerializedName("emiBankDetails")
    private List<EmiDetails> mDetails;

    @SerializedName("emiPeriodHeaderStr")
    private String mPeriodHeader;

    /**
     * Raw text from keyNamesLookupInObj. This class does not parse it.
     */
    @SerializedName("keyNamesLookupInObj")
    private String mKeyName;

    @SerializedName("emiHeaders")
    private List<EmiHeaders> mHeaders;

    @SerializedName("helpText")
    private String mHelpText;

    /**
     * Every field starts empty, not null, so keys missing from the JSON still give empty strings
     * and lists.
     */
    public EmiBank() {
        mName = "";
        mDetails = new ArrayList<>();
        mPeriodHeader = "";
        mKeyName = "";
        mHeaders = new ArrayList<>();
        mHelpText = "";
    }

    /**
     * @return bank Name which is providing EMI on this product
     */
    public String getName() {
        return this.mName;
    }

    /**
     * @return list of options provided by the bank on the cost of the product
     */
    public List<EmiDetails> getDetails() {
        return this.mDetails;
    }

    /**
     * @return {@link String} {@link #mPeriodHeader} Header or title of the EMI option.
     */
    public String getPeriodHeader() {
        return this.mPeriodHeader;
    }

    /**
     * @return {@link String} representing the key name.
     */
    public String getKeyName() {
        return this.mKeyName;
    }

    /**
     * @return {@link List} of {@link EmiHeaders} received from the service for the header of the EMI details.
     */
    public List<EmiHeaders> getHeaderList() {
        return this.mHeaders;
    }

    /**
     * @return the help text, if any.
     */
    public String getHelpText() {
        return this.mHelpText;
    }
}
