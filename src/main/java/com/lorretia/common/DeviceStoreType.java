/*
 * The two app stores a device may install from: Amazon or Google.
 */
package com.lorretia.common;

public enum DeviceStoreType {
    AMAZON,
    GOOGLE
}
