package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents complete json object defined for EMI header details.
 */

public class EmiHeaders {
    @SerializedName("header")
    private String header;

    /**
     * Text as sent by the service. This class does not check it against any fixed set.
     */
    @SerializedName("valueType")
    private String valueType;

    @SerializedName("helpText")
    private String helpText;

    @SerializedName("keyName")
    private String keyName;

    /**
     * Held as text, so comparing two orders as strings puts "10" before "9". Parse it to sort by
     * number.
     */
    @SerializedName("sOrder")
    private String sOrder;

    /**
     * All fields default to "", so getters return non-null text unless a setter is given null.
     */
    public EmiHeaders() {
        header = "";
        valueType = "";
        helpText = "";
        keyName = "";
        sOrder = "";
    }

    /**
     * @return {@link String} representing this header.
     */

    public String getHeader() {
        return this.header;
    }

    /**
     * @param header set text as header for this cell.
     */
    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * @return {@link String} representing the value type of this header.
     */
    public String getValueType() {
        return this.valueType;
    }

    /**
     * @param type is the valuetype of the header.
     */
    public void setValueType(String type) {
        this.valueType = type;
    }

    /**
     * @return {@link String} representing the help text for this current value.
     */
    public String getHelpText() {
        return this.helpText;
    }

    /**
     * @param text set the help text of this header.
     */
    public void setHelpText(String text) {
        this.helpText = text;
    }

    /**
     * @return {@link String} of the key lookup in the list of all the values.
     */
    public String getKeyName() {
        return this.keyName;
    }

    /**
     * @param name is the key name of this header.
     */
    public void setKeyName(String name) {
        this.keyName = name;
    }

    /**
     * @return {@link String} representing the order of the current values
     */
    public String getsOrder() {
        return this.sOrder;
    }

    /**
     * @param order which needs to be added for the values.
     */
    public void setsOrder(String order) {
        this.sOrder = order;
    }
}
