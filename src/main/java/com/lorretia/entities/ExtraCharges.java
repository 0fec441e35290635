package com.lorretia.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents complete json object defined for the extra charges.
 */
public class ExtraCharges {
    public Map<String, String> chargesMap;

    public ExtraCharges() {
        chargesMap = new HashMap<>();
    }
}
