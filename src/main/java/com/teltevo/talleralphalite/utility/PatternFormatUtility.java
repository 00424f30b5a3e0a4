/*
 * Formats money and dates for display and for the server, and rounds numbers, all through static
 * members. One shared DecimalFormat, rebuilt by setDecimalFormatNumber, drives both the currency
 * text and the number of decimals NUMBER_FORMAT keeps, so a later call to the setter changes what
 * every following call returns. Date helpers format with fixed US-locale patterns and read
 * calendar fields in the default time zone.
 */
package com.teltevo.talleralphalite.utility;

import com.teltevo.talleralphalite.config.Config;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Number and date formats; the number format follows the company's currency format. */
public class PatternFormatUtility {

    /**
     * Starts with two decimals, ',' grouping and '.' decimals until setDecimalFormatNumber
     * replaces it.
     */
    private static DecimalFormat decimalFormat = build("#,##0.00", ",", ".");

    /**
     * Empty or null arguments fall back to the defaults, and only the first character of each
     * separator is used: build("#,##0.00", ".", ",") formats 1234.5 as "1.234,50". Rounding is
     * HALF_UP instead of DecimalFormat's default HALF_EVEN.
     */
    private static DecimalFormat build(String pattern, String thousands, String decimal) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator(Utility.IS_EMPTY_OR_NULL(thousands) ? ',' : thousands.charAt(0));
        symbols.setDecimalSeparator(Utility.IS_EMPTY_OR_NULL(decimal) ? '.' : decimal.charAt(0));
        DecimalFormat format = new DecimalFormat(Utility.IS_EMPTY_OR_NULL(pattern) ? "#,##0.00" : pattern, symbols);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    /**
     * Replaces the shared format; later CURRENCY_FORMAT_POS and NUMBER_FORMAT calls use the new
     * pattern, separators and decimal count.
     */
    public static void setDecimalFormatNumber(String pattern, String thousands, String decimal) {
        decimalFormat = build(pattern, thousands, decimal);
    }

    /** A plain number with the configured decimals and '.' as separator, e.g. "13.00". */
    public static String NUMBER_FORMAT(double number) {
        // The decimal count comes from the pattern's minimum fraction digits: 2 for "#,##0.00", 0
        // for "#,##0". new BigDecimal(double) keeps the double's exact binary value, whereas
        // NUMBER_FORMAT_ROUND rounds the shortest decimal string of the double; toPlainString
        // never uses exponent notation.
        int decimals = decimalFormat.getMinimumFractionDigits();
        return new BigDecimal(number).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** Rounds half up to 2 decimals: 150.004 gives 150.0. */
    public static double NUMBER_FORMAT_ROUND(double number) {
        return new BigDecimal(String.valueOf(number)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Prefixes the configured currency symbol; with the default format 1234.5 becomes the symbol
     * followed by "1,234.50".
     */
    public static String CURRENCY_FORMAT_POS(double number) {
        return Config.getSymbol() + decimalFormat.format(number);
    }

    /**
     * A null date gives an empty string; each call builds its own SimpleDateFormat.
     */
    private static String FORMAT(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String GET_DATE_FORMAT(Date date) {
        return FORMAT(date, "dd/MM/yyyy");
    }

    public static String GET_DATE_FORMAT_US_12(Date date) {
        return FORMAT(date, "MM/dd/yyyy hh:mm a");
    }

    /**
     * Uses the 24-hour HH field, unlike the hh and a pair in GET_DATE_FORMAT_US_12.
     */
    public static String GET_DATE_FORMAT_MYSQL(Date date) {
        return FORMAT(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** month is 1-12. */
    public static Date GET_DATE_FORMAT_LA(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is local midnight of that day; month - 1
        // converts to Calendar's 0-based months.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    private static int FIELD(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        // A null date leaves the calendar at the current time, so the helpers below then return
        // today's year, month or day.
        if (date != null) calendar.setTime(date);
        return calendar.get(field);
    }

    public static int GET_DATE_FORMAT_YEAR_INT(Date date) {
        return FIELD(date, Calendar.YEAR);
    }

    /** 0-11. */
    public static int GET_DATE_FORMAT_MOUTH_INT(Date date) {
        return FIELD(date, Calendar.MONTH);
    }

    public static int GET_DATE_FORMAT_DAY_INT(Date date) {
        return FIELD(date, Calendar.DAY_OF_MONTH);
    }
}
