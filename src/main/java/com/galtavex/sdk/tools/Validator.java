/*
 * Input checks that fail on null, and each pattern must match the whole string.
 */
package com.galtavex.sdk.tools;

import java.util.regex.Pattern;

public final class Validator {

    public static boolean isValidPhone(String phone) {
        // Eleven digits in total, the first one being 1.
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    public static boolean isValidCode(String code) {
        return code != null && Pattern.matches("^\\d{4,6}$", code);
    }

    public static boolean isValidPassword(String password) {
        return password != null && Pattern.matches("^\\S{6,20}$", password);
    }
}
