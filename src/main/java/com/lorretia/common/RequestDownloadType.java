/*
 * Where a request's data came from: network, cache, or NA.
 */
package com.lorretia.common;

public enum RequestDownloadType {
    NA,
    NETWORK,
    CACHE
}
