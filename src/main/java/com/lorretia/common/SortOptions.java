/*
 * Declaration order fixes the ordinal values, so inserting a constant mid-list shifts every later
 * one.
 */
package com.lorretia.common;

/**
 * Category sort types
 */
public enum SortOptions {
    DEFAULT,
    QUANTITY,
    CREATE_DATE,
    DISCOUNT,
    PRICE_ASCENDING,
    PRICE_DESCENDING,
    BEST_SELLER,
    RELEVANCE,
    NA
}
