/*
 * Enumerates two request header kinds, SCAN_BUY and OTHER, with no behaviour attached to either
 * constant.
 */
package com.lorretia.entities;

public enum RequestHeaderType {

	SCAN_BUY, OTHER
}
