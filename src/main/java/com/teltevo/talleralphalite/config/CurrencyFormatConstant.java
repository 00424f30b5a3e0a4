/*
 * Builds DecimalFormat patterns with thousands grouping and a fixed number of decimals.
 */
package com.teltevo.talleralphalite.config;

/** DecimalFormat patterns by number of decimals. */
public class CurrencyFormatConstant {

    /** 0 gives "#,##0", 2 gives "#,##0.00". */
    public static String getDecimalFormatNumber(int decimals) {
        StringBuilder pattern = new StringBuilder("#,##0");
        // A count of zero or less adds no decimal point, giving the whole-number pattern.
        if (decimals > 0) pattern.append('.');
        for (int i = 0; i < decimals; i++) pattern.append('0');
        return pattern.toString();
    }
}
