/*
 * Four deal launch states: current, upcoming, expired and NA.
 */
package com.lorretia.common;

public enum DealLaunchType {
    CURRENT,UPCOMING,EXPIRED,NA
}
