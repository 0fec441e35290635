/*
 * Parses numbers with a zero fallback and computes a rounded whole-number discount percentage.
 */
package com.lorretia.utils;

public class MathUtils {

    public static long getParsedValue(final String value){
        long temp = 0;
        try {
            // Blank text, null (the trim call throws and is caught) and unparsable text such as
            // "12a" all leave the result at 0.
            if (value.trim().length() > 0) {
                temp = Long.parseLong(value);
            }
        } catch (Exception e) {
            // Nothing to do
        }
        return temp;
    }

    public static Double getParsedValue(final int value){
        Double mrp = 0d;
        if (value > 0) {
            try {
                mrp = Double.parseDouble(String.valueOf(value));
            } catch (Exception e) {
                // Nothing to do
            }
        }
        return mrp;
    }

    public static int getDiscount(final int mrp,final int minprice){
        // For example mrp 1000 and minprice 750 give 250*100.0/1000 = 25.0, rounded to 25.
        return (int) Math.round(((mrp-minprice)*100.0)/mrp);
    }
}
