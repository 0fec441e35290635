/*
 * Tells whether a media URL is an image or a YouTube link.
 */
package com.lorretia.common;

public enum ImageUrlType {
    IMAGE,YOUTUBE
}
