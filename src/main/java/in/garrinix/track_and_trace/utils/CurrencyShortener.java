/*
 * Turns amounts into short display text. Values above 9,999,999 become crore ("Cr") and values
 * above 99,999 become lakh ("L"), with two decimals unless the value divides evenly. Smaller
 * values are kept at up to two decimals with trailing zeros removed. The other methods insert
 * commas in the Indian pattern: the last three integer digits form one group, then groups of two.
 */
package in.garrinix.track_and_trace.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyShortener {
    /**
     * Uses fixed US symbols, so the decimal separator is always a dot, which the BigDecimal parse
     * in the methods below requires.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));


    /**
     * Example: 25000000 leaves a remainder of 5000000, so the result is 2.5 scaled to "2.50Cr";
     * 30000000 gives "3Cr"; 150000 gives "1.50L"; 1234.5 gives "1234.5". Zero and negatives return
     * "NA".
     */
    public String shorten(double number) {
        if (number <= 0.00)
            return "NA";
        if (number > 9999999) {
            if (number % 10000000 == 0)
                return Math.round(number / 10000000) + "Cr";
            return new BigDecimal(number / 10000000).setScale(2, BigDecimal.ROUND_HALF_UP) + "Cr";
        } else if (number > 99999) {
            if (number % 100000 == 0)
                return Math.round(number / 100000) + "L";
            return new BigDecimal(number / 100000).setScale(2, BigDecimal.ROUND_HALF_UP) + "L";
        }
        // The value is formatted to "0.00", parsed back, stripped and printed plainly;
        // toPlainString keeps 100 as "100" instead of "1E+2".
        return String.valueOf(new BigDecimal(decimalFormat.format(number) + "").stripTrailingZeros().toPlainString());
    }

    /**
     * Same thresholds as shorten but with no "NA" case, so zero and negatives fall through to the
     * plain form, for example -12.50 becomes "-12.5".
     */
    public String shortenWithMinus(double number) {
        if (number > 9999999) {
            if (number % 10000000 == 0)
                return Math.round(number / 10000000) + "Cr";
            return new BigDecimal(number / 10000000).setScale(2, BigDecimal.ROUND_HALF_UP) + "Cr";
        } else if (number > 99999) {
            if (number % 100000 == 0)
                return Math.round(number / 100000) + "L";
            return new BigDecimal(number / 100000).setScale(2, BigDecimal.ROUND_HALF_UP) + "L";
        }
        return String.valueOf(new BigDecimal(decimalFormat.format(number) + "").stripTrailingZeros().toPlainString());
    }

    public String stripZeros(double number){
        return String.valueOf(new BigDecimal(decimalFormat.format(number) + "").stripTrailingZeros().toPlainString());
    }

    /**
     * Same thresholds, suffixes and "NA" rule as shorten.
     */
    public String converterToKm(double number) {
        if (number <= 0.00)
            return "NA";
        if (number > 9999999) {
            if (number % 10000000 == 0)
                return Math.round(number / 10000000) + "Cr";
            return new BigDecimal(number / 10000000).setScale(2, BigDecimal.ROUND_HALF_UP) + "Cr";
        } else if (number > 99999) {
            if (number % 100000 == 0)
                return Math.round(number / 100000) + "L";
            return new BigDecimal(number / 100000).setScale(2, BigDecimal.ROUND_HALF_UP) + "L";
        }
        return String.valueOf(new BigDecimal(decimalFormat.format(number) + "").stripTrailingZeros().toPlainString());
    }

    //format double strings to currency format with comma
    public String formatDoubleString(String doubleString) {
        String formattedAmount = "";
        try {
            if (doubleString != null && !doubleString.isEmpty()) {
                formattedAmount = currencyFormat(Double.parseDouble(doubleString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedAmount;

    }


    //function for three-digit separation
    public String currencyFormat(double number) {
        // Example: 1234567.5 splits into 567.5 and 1234; ",##" groups 1234 as "12,34", giving
        // "12,34,567.5"; 1005 gives "1,005" because "000" pads the last group.
        if (number < 1000) {
            return format("###.##", number);
        } else {
            double hundreds = number % 1000;
            int other = (int) (number / 1000);
            return format(",##", other) + ',' + format("000.##", hundreds);
        }
    }


    private static String format(String pattern, Object value) {
        // A new DecimalFormat per call, using the default locale's symbols rather than the US ones
        // above.
        return new DecimalFormat(pattern).format(value);
    }


    //formats an amount with comma grouping
    public static String format(double value) {

        // Below 1000 each branch keeps at most two decimals, for example 7.456 becomes "7.46";
        // from 1000 up it matches currencyFormat.
        if (value < 1000) {
            if (value < 10) {
                return format("#.##", value);
            }
            else if (value < 100) {
                return format("##.##", value);
            } else {
                return format("###.##", value);
            }
        } else {
            double hundreds = value % 1000;
            int other = (int) (value / 1000);
            return format(",##", other) + ',' + format("000.##", hundreds);
        }
    }
}
