package com.lorretia.common;

/**
 * Constants used in app
 */
public enum AuthServiceType {
    FACEBOOK,
    GOOGLE_PLUS,
    HOMESHOP18,
    NONE
}
