/*
 * Holds one key paired with a list of string values, read from JSON and serializable; the key
 * starts as an empty string and the list starts empty at its declaration.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TSVInfo implements Serializable {

    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public List<String> value = new ArrayList<>();

    public List<String> getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public TSVInfo() {
        super();
        this.key = "";
    }
}
