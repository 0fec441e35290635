/*
 * Declares an empty class with no fields or methods.
 */
package com.lorretia.utils;

public class ListViewSizeHelper {
}
