/*
 * Formats amounts as dollar-prefixed strings, and rounds or truncates doubles to a given scale
 * through BigDecimal. The two formatters share one pattern but differ in their separators and
 * their trailing digits.
 */
package com.taltania.zcanitappenterprise.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class NumberUtils {

    /**
     * Uses fixed '.' and ',' separators whatever the locale, keeps at most four fraction digits,
     * then trims. For example 1200.0 formats as "$ 1,200." and is trimmed to "$ 1,200", while 2.5
     * stays "$ 2.5".
     */
    public static String formatNumber(final double value) {

        // Set symbols to format
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');

        // Set format with symbols
        final DecimalFormat decimalFormat = new DecimalFormat("$ ###,###,###,##0.####", symbols);
        decimalFormat.setDecimalSeparatorAlwaysShown(true);

        // Format number
        final String formatted = decimalFormat.format(value);

        // Remove trailing zeros and a trailing decimal separator
        if (formatted.contains(".")) {
            return formatted.replaceAll("0*$", "").replaceAll("\\.$", "");
        } else {
            return formatted;
        }

    }

    /**
     * Uses the default locale's separators and always shows four fraction digits. So 1200.0 gives
     * "$ 1,200.0000" where '.' is the decimal separator and "$ 1.200,0000" where ',' is.
     */
    public static String formatNumberEditable(final double value) {

        // Use default locale symbols
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        // Set format with symbols
        final DecimalFormat decimalFormat = new DecimalFormat("$ ###,###,###,##0.####", symbols);
        decimalFormat.setMinimumFractionDigits(4);
        decimalFormat.setDecimalSeparatorAlwaysShown(true);

        // Format number
        return decimalFormat.format(value);

    }

    public static double roundDecimals(final int precision, final double value) {
        final BigDecimal bd = BigDecimal.valueOf(value);
        // BigDecimal.valueOf goes through Double.toString, so 2.675 is taken as exactly 2.675 and
        // rounds half up to 2.68 at precision 2.
        return bd.setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Takes the value first, the reverse of roundDecimals. ROUND_DOWN drops digits toward zero, so
     * -1.239 at precision 2 gives -1.23.
     */
    public static double truncateDecimals(final double value, final int precision) {
        final BigDecimal bd = BigDecimal.valueOf(value);
        return bd.setScale(precision, BigDecimal.ROUND_DOWN).doubleValue();
    }

}
