/*
 * Checks user-entered text against fixed character sets, and the name checks also accept Spanish
 * accented letters.
 */
package com.taltania.zcanitappenterprise.utils;

public class TextFormatUtils {

    public static boolean isValidName(final String str) {
        return str.matches("[A-Za-zÁÉÍÓÚáéíóúÑñÜü ]*");
    }

    public static boolean isProfileNameValid(final String str) {
        return str.matches("[a-zA-Z0-9ÁÉÍÓÚáéíóúÑñÜü. ]*");
    }

    public static boolean isRFCValid(final String str) {
        // The two name checks use '*' patterns that accept empty text, but this check rejects an
        // empty string.
        return !str.isEmpty() && str.matches("[a-zA-Z0-9]*");
    }

}
