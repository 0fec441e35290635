/*
 * Fixed size limits for cached categories, promotions and products.
 */
package com.lorretia.storage.filesystem;

public class CacheManager {
    public static final int CACHE_MAX_SIZE_CATEGORIES = 50;
    public static final int CACHE_MAX_SIZE_PROMOTIONS = 100;
    public static final int CACHE_MAX_SIZE_PRODUCTS = 100;
}
