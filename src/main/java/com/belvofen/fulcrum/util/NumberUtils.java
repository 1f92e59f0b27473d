/*
 * Converts numbers between machine strings and localized display strings, formats money and
 * coordinates, and checks phone numbers. Machine strings are parsed as BigDecimal, so no precision
 * is lost on the way. Display formatting uses the JVM default locale, while the coordinate and
 * regular formats use the first locale of the given Resources. formatMachineStringFromLegacyString
 * combines both directions to convert stored values.
 */
package com.belvofen.fulcrum.util;

import android.content.res.Resources;
import android.util.Patterns;

import androidx.core.os.ConfigurationCompat;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Currency;
import java.util.Locale;

/**
 * A machine string is a plain decimal number with a "." separator and no grouping, such as
 * "-1234.5". A localized string is what the user sees and types, such as "-1,234.5" or "-1.234,5".
 */
public class NumberUtils {

    /**
     * Caps fractional digits in decimal display; digits beyond it are rounded off.
     */
    private static final int MAX_FRACTION_DIGITS = 15;

    /**
     * Six decimals, about 0.1 m of latitude, without grouping.
     */
    public static DecimalFormat getCoordinateFormat(Resources resources) {
        // Only the symbols follow the locale, so 48.1 shows as "48,100000" in German.
        return new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(getLocale(resources)));
    }

    /**
     * Up to two decimals.
     */
    public static DecimalFormat getRegularFormat(Resources resources) {
        // Trailing zeros are dropped: 3.14159 gives "3.14" and 2.0 gives "2".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(getLocale(resources)));
    }

    /**
     * Null when the text is not a machine string.
     */
    public static Number parseNumberFromMachineString(String machineString) {
        if (machineString == null) {
            return null;
        }
        try {
            // BigDecimal accepts forms such as "+5" and "1e3", but not grouping or a comma
            // separator, so "1,234.5" gives null.
            return new BigDecimal(machineString.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Formats for the default locale, with grouping; whole numbers drop any fraction when decimal
     * is false. Null when the text is not a machine string.
     */
    public static String formatLocalizedStringFromMachineString(String machineString, boolean decimal) {
        Number number = parseNumberFromMachineString(machineString);
        if (number == null) {
            return null;
        }
        NumberFormat format = NumberFormat.getNumberInstance();
        // With decimal false, the fraction is rounded away rather than cut, so "12.7" gives "13".
        // With decimal true, "1234.5" gives "1,234.5" in a US locale.
        format.setMaximumFractionDigits(decimal ? MAX_FRACTION_DIGITS : 0);
        return format.format(number);
    }

    /**
     * Null when the text is not a number in the default locale's format.
     */
    public static String formatMachineStringFromLocalizedString(String localizedString) {
        if (localizedString == null) {
            return null;
        }
        String text = localizedString.trim();
        NumberFormat format = NumberFormat.getNumberInstance();
        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setParseBigDecimal(true);
        }
        ParsePosition position = new ParsePosition(0);
        Number number = format.parse(text, position);
        // The whole text must be the number; "12abc" is not accepted.
        if (number == null || position.getIndex() != text.length()) {
            return null;
        }
        // Covers a NumberFormat that is not a DecimalFormat and so returns Long or Double.
        BigDecimal value = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
        // For example, "1,234.5" in a US locale gives "1234.5", and "1.234,5" in a German locale
        // gives the same.
        return value.toPlainString();
    }

    /**
     * Stored numbers from older versions may be localized. A machine string is kept, a localized
     * one is converted, and any other text is kept as it is.
     */
    public static String formatMachineStringFromLegacyString(String legacyString) {
        // The machine check must come first: in a German locale, "1.5" read as localized text
        // would become 15.
        if (legacyString == null || parseNumberFromMachineString(legacyString) != null) {
            return legacyString;
        }
        String machineString = formatMachineStringFromLocalizedString(legacyString);
        // Text that is neither form is returned unchanged, so the stored value is never lost.
        return machineString != null ? machineString : legacyString;
    }

    /**
     * Formats as money in the given ISO 4217 currency for the default locale. An unknown currency
     * code formats with the locale's own currency; text that is not a machine string is returned as
     * it is.
     */
    public static String formatLocalizedCurrencyStringFromNumberString(String numberString, String currencyCode) {
        Number number = parseNumberFromMachineString(numberString);
        if (number == null) {
            return numberString;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance();
        if (currencyCode != null) {
            try {
                // Currency codes are uppercased, so "usd" works. Currency.getInstance throws
                // IllegalArgumentException for an unknown code, which is caught below.
                Currency currency = Currency.getInstance(currencyCode.toUpperCase(Locale.US));
                format.setCurrency(currency);
                int digits = currency.getDefaultFractionDigits();
                // getDefaultFractionDigits is -1 for currencies with no minor unit defined, and
                // the locale's digit counts are then kept. For JPY it is 0, so "1234.5" shows no
                // decimals.
                if (digits >= 0) {
                    format.setMinimumFractionDigits(digits);
                    format.setMaximumFractionDigits(digits);
                }
            } catch (IllegalArgumentException e) {
                FulcrumLogger.log(e);
            }
        }
        return format.format(number);
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Surrounding spaces are ignored, and the whole trimmed text must match the platform phone
        // pattern.
        return phoneNumber != null && Patterns.PHONE.matcher(phoneNumber.trim()).matches();
    }

    private static Locale getLocale(Resources resources) {
        // Uses the first configured locale, which is the user's preferred one.
        return ConfigurationCompat.getLocales(resources.getConfiguration()).get(0);
    }
}
