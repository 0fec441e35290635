/*
 * Holds one state and city pair with their ids, which come from the "cityCndId" and "stateCndId"
 * keys. All four strings start empty, so a missing key leaves a getter returning "" rather than
 * null.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class PincodeLocation extends BaseEntity {

    @SerializedName("stateName")
    private String stateName = "";
    @SerializedName("cityName")
    private String cityName = "";
    @SerializedName("cityCndId")
    private String cityId = "";
    @SerializedName("stateCndId")
    private String stateId = "";

    public String getStateName() {
        return stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getStateId() {
        return stateId;
    }
}
