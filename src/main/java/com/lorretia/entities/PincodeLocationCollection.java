/*
 * Holds a zip code with the locations Gson reads for it, and finds the first location whose state
 * id matches a given id, ignoring case. An empty PincodeLocation comes back when the list is null
 * or nothing matches.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PincodeLocationCollection extends BaseEntity {
    @SerializedName("zipCode")
    private String zipCode;
    /**
     * No default, so this stays null when "data" is absent. getPincodeLocationByStateId checks
     * for null before iterating it.
     */
    @SerializedName("data")
    private List<PincodeLocation> pincodeLocationList;

    public List<PincodeLocation> getPincodeLocationList() {
        return pincodeLocationList;
    }

    public String getZipCode() {
        return zipCode;
    }

    public PincodeLocation getPincodeLocationByStateId(String stateId) {
        if (pincodeLocationList == null) {
            return new PincodeLocation();
        }
        for (PincodeLocation pincodeLocation : pincodeLocationList) {

            // A null stateId makes equalsIgnoreCase return false, so that case also ends in an
            // empty location.
            if (pincodeLocation.getStateId().equalsIgnoreCase(stateId)) {
                return pincodeLocation;
            }
        }
        return new PincodeLocation();
    }
}
