/*
 * Boolean checks for form input: blank and exact-length fields, email shape, ten-digit mobile
 * numbers and all-digit identifiers. isEmailValid splits on "@" and passes the parts to the
 * user-name and domain checks. Every method except isDomainValid throws on null input.
 */
package com.lorretia.utils;

import java.util.Locale;

public class Validator {

    /**
     * trim means "   " counts as empty.
     */
    public static boolean isFieldEmpty(String field) {

        return field.trim().length() == 0;
    }

    public static boolean isFieldMatchesLength(String field, int length) {

        // Trimmed before counting, so " 12345 " matches length 5.
        return field.trim().length() == length;
    }

    public static boolean isEmailValid(String emailAddress) {
        // Limit -1 keeps trailing empty parts, so "a@" gives two parts and fails on the empty
        // domain, and "a@b@c" gives three parts and fails.
        String emailFragments[] = emailAddress.split("@", -1);
        return emailFragments.length == 2 && isUserNameValid(emailFragments[0]) && isDomainValid(emailFragments[1]);
    }

    public static boolean isMobileValid(String emailAddress) {

        // Needs exactly ten ASCII digits; a leading plus sign or any spaces fail.
        return emailAddress.length() == 10 && emailAddress.matches("[0-9]+");
    }

    public static boolean isIdentityNumeric(String text) {

        // True only for one or more ASCII digits; empty text gives false.
        return text.toLowerCase(Locale.US).matches("[0-9]+")
                && !text.toLowerCase(Locale.US).contains("[a-zA-Z]+");
    }


    public static boolean isUserNameValid(String userName) {
        return userName.toLowerCase(Locale.US).matches("[a-z0-9._%+-]+");
    }


    public static boolean isDomainValid(String domain) {
        if (domain == null || domain.trim().length() == 0) {
            return false;
        } else {
            // The final label after a dot must be two or more letters, and earlier labels of
            // letters and digits may be joined by single hyphens or dots. "mail.example.com"
            // passes, while "a..com" and "example.c" fail.
            return domain.toLowerCase(Locale.US).matches("[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z][a-z]+");
        }
    }
}
