package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class represents complete json object defined for the error list.
 */

public class ErrorList {
    /**
     * No constructor default, so getErrors returns null when the JSON has no errors key.
     */
    @SerializedName("errors")
    private List<ResponseError> errors;
    /**
     * @return Error list which can be parsed.
     */
    public List<ResponseError> getErrors() {
        return errors;
    }
}
