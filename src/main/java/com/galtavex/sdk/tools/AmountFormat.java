/*
 * Formats money amounts as plain decimal strings, never in exponent form.
 */
package com.galtavex.sdk.tools;

import java.math.BigDecimal;

public final class AmountFormat {

    /**
     * 100.0 gives 100 and 12.50 gives 12.5.
     */
    public static String format(double amount) {
        return BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
    }

    // amount in fen (1/100 yuan), shown in yuan
    public static String format(long amount, boolean withSymbol) {
        // Scale 2 moves the decimal point: 1999 gives ¥19.99.
        return (withSymbol ? "¥" : "") + BigDecimal.valueOf(amount, 2).toPlainString();
    }
}
