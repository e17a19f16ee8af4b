/*
 * Static helpers that check identifier formats (TAN, PAN, GST, IFSC, IMEI, mobile, pincode,
 * vehicle registration, email and others) with regular expressions and length rules, compare
 * dd-MM-yyyy dates with today or with each other, and turn millisecond durations and timestamps
 * into short text labels. Formatting helpers for amounts, state codes, kilometres and map-marker
 * bitmaps complete the set. The methods share no mutable state: only the millisecond unit
 * constants below are common, so any call order works. Each validator except isEmpty calls methods
 * on its argument directly, so a null argument throws NullPointerException. Every call compiles
 * its Pattern afresh.
 */
package in.garrinix.track_and_trace.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {
    /**
     * Millisecond units used by the duration formatters; DAY is 86,400,000, which still fits in an
     * int.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * 1000;
    private static final int HOUR = 60 * 60 * 1000;
    private static final int DAY = 24 * 60 * 60 * 1000;
    /**
     * Thirty days in milliseconds (30 × 86,400,000); the month branches divide by it to get whole
     * or rounded months.
     */
    private static final Long MONTH = 2592000000L;

    public static boolean isValidTanNumber(String TanNumber){
        // Four letters, five digits and one letter, in either case, ten characters in all:
        // "abcd12345e" passes.
        Pattern pattern = Pattern.compile("^([a-zA-Z]{4})(\\d{5})([a-zA-Z]{1})$");
        Matcher check = pattern.matcher(TanNumber);
        return check.matches();
    }

    public static boolean isValidPanNumber(String PanNumber){
        // Unlike the TAN check, only upper-case letters pass: five letters, four digits, one
        // letter; matches() makes the ^ anchor redundant.
        Pattern pattern = Pattern.compile("^[A-Z]{5}\\d{4}[A-Z]{1}");
        Matcher check = pattern.matcher(PanNumber);
        return check.matches();
    }

    public static boolean isValidGstNumber(String GstNumber){
        // Fifteen characters: two digits, five letters, four digits, a letter, one character from
        // 1–9 or a letter, a literal upper-case Z, then one letter or digit.
        Pattern pattern = Pattern.compile("^[0-9]{2}[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9A-Za-z]{1}[Z]{1}[0-9a-zA-Z]{1}");
        Matcher check = pattern.matcher(GstNumber);
        return check.matches();
    }



    public static boolean isValidBankAccountNumber(String AccountNumber){
        // Inputs longer than 25 characters are rejected before the regex runs.
        if(AccountNumber.length()<=25){
            // Exactly one unbroken run of digits, with optional letters only before and after it:
            // "AB123CD" passes, while "12A34" and "ABC" fail.
            Pattern pattern = Pattern.compile("^([A-Za-z]*[\\d]+[A-Za-z]*)$");//numbers with alphabets
            Matcher check = pattern.matcher(AccountNumber);
            return check.matches();
        }
        return false;
    }

    public static boolean isOnlyCharacters(String characters){
        // The | signs are literal inside a character class, so a pipe also passes; the empty
        // string passes too, because of the *.
        Pattern pattern = Pattern.compile("[A-Z|a-z|\\s]*");
        Matcher check = pattern.matcher(characters);
        return check.matches();
    }

    public static boolean isAlphaNumbericNumber(String AlphaNumericCharacter){
        // As above, a pipe passes and the empty string matches.
        Pattern pattern = Pattern.compile("[A-Z|a-z|0-9]*");
        Matcher check = pattern.matcher(AlphaNumericCharacter);
        return check.matches();
    }

    public static boolean containsSpecialNumbers(String character){
        // The leading ^ negates the class, and each later ^ is a literal caret; the result is true
        // when any character is from the No category, the superscript/subscript, number-form or
        // emoticon blocks, or is a caret.
        Pattern pattern = Pattern.compile("[^\\p{InSuperscripts_and_Subscripts}^\\p{No}^\\p{InNumber_Forms}^\\p{InEmoticons}]*");
        Matcher check = pattern.matcher(character);
        return !check.matches();
    }

    public static boolean containsOtherNumberForms(String character){
        // Because of the *, this is true only when every character is in the Number Forms block,
        // and also for the empty string.
        Pattern pattern = Pattern.compile("\\p{InNumber_Forms}*");
        Matcher check = pattern.matcher(character);
        return check.matches();
    }

    public static boolean containsEmoticons(String character){
        // True only when every character is in the Emoticons block, or the string is empty.
        Pattern pattern = Pattern.compile("\\p{InEmoticons}*");
        Matcher check = pattern.matcher(character);
        return check.matches();
    }

    public static boolean containsSuperScriptsSubScripts(String character){
        // True only when every character is in the Superscripts and Subscripts block, or the
        // string is empty.
        Pattern pattern = Pattern.compile("\\p{InSuperscripts_and_Subscripts}*");
        Matcher check = pattern.matcher(character);
        return check.matches();
    }

    public static boolean isValidTin(String tin){
        int length = tin.length();
        boolean result = false;
        // Only the length is checked, so any 11 characters pass; isValidTIN below also requires
        // digits.
        if (length == 11){
            result = true;
        }
        return result;
    }

    public static boolean isValidCompanyRegNumber(String registrationNumber){
        Pattern pattern = Pattern.compile("");
        Matcher check = pattern.matcher(registrationNumber);
        return check.matches();
    }

    public static boolean isEmpty(String data){

        // Whitespace-only text such as "   " also counts as empty, since the trimmed copy is
        // compared with "".
        return (data == null || data.isEmpty()|| data.trim().equals(""));
    }

    /**
     * Adds the decimal digits of n, so 14 gives 5; zero or a negative n returns 0 because the loop
     * never runs.
     */
    private static int sumDigits(int n) {
        int r = 0;

        while (n > 0) {
            r = r + n % 10;
            n = n / 10;
        }
        return r;
    }


    public static boolean isValidIFSC(String ifsc) {
        int length = ifsc.length();
        boolean result = false;
        // The length test runs before the regex, which by itself already demands exactly 11
        // characters.
        if (length != 11) {
            result = false;
        }else{
            // Four upper-case letters followed by seven digits; lower case fails.
            Pattern pattern = Pattern.compile("[A-Z]{4}[0-9]{7}");
            Matcher check = pattern.matcher(ifsc);
            result = check.matches();
        }
        return result;
    }

    public static boolean isValidClientCode(String code){
        int length = code.length();
        // Codes need at least six characters of any kind.
        return length > 5;
    }

    public static boolean isValidIMEI(String imei) {
        int length = imei.length();
        long imeiNumber;
        try {
            // Parsing comes first, so text with letters or more digits than a long holds returns
            // false before the length check.
            imeiNumber = Long.parseLong(imei);
        } catch (NumberFormatException e) {
            // Non-numeric or overly long input is no IMEI.
            return false;
        }
        if (length != 15) {
            return false;
        }else{
            // Luhn check: every second digit from the right is doubled
            int sum = 0, l = 15;
            for (int i = 0; i < l; i++) {
                long digit = imeiNumber % 10;
                // The rightmost digit has i = 0 and stays as it is; odd i gives an even (15 − i),
                // so every second digit from the right is doubled, and sumDigits turns a doubled
                // 7, which is 14, into 5.
                int tp = (l - i) % 2 == 0 ? ((int) digit) * 2 : (int) digit;
                sum += sumDigits(tp);
                imeiNumber = imeiNumber / 10;
            }
            // A number passes when the digit sum is a multiple of ten.
            return sum % 10 == 0;
        }
    }

    public static boolean isValidMobileNumber(String mobile){
        boolean result = false;
        if(!mobile.equalsIgnoreCase("")){
            // Only the length and the first character are checked; the other nine characters may
            // be anything.
            if(mobile.length() == 10 && (mobile.charAt(0) == '6' || mobile.charAt(0) == '7' || mobile
                    .charAt(0) == '8' || mobile.charAt(0) == '9')){
                result = true;
            }
        }
        return result;
    }

    public static boolean isValidAadharNumber(String aadhar) {
        boolean result = false;
        if (!aadhar.equalsIgnoreCase("")) {
            // Any 12 characters pass; their content is not checked.
            if (aadhar.length() == 12) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isValidEmailId(String email){
        // The local part is either dot-separated runs without spaces or the listed special
        // characters, or any quoted text; the domain is either a bracketed dotted quad or dotted
        // labels ending in at least two letters.
        Pattern pattern = Pattern.compile("^(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
        Matcher check = pattern.matcher(email);
        return check.matches();
    }

    public static boolean isValidEmailIds(String email){
        int check = 0;
        Pattern pattern = Pattern.compile("^(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
        if(email.contains(",")){
            String mail[] = email.split(",");
            for(String pmail : mail){
                Matcher emailmatch = pattern.matcher(pmail);

                if(!emailmatch.matches()){
                   check++;
                }
            }
        }else{
            Matcher m1 = pattern.matcher(email);
            if (!m1.matches()){
                check++;
            }
        }
        // True only when no part failed.
        return (check <= 0);

    }

    public static boolean isValidPincode(String pincodevalue) {
        // Six digits whose first digit is not zero: "400001" passes, and "012345" fails.
        Pattern pattern = Pattern.compile("[1-9]{1}[0-9]{5}");
        if (pincodevalue.length() == 6) {
            Matcher check = pattern.matcher(pincodevalue);
            return check.matches();
        } else {
            return false;
        }
    }

    public static boolean isValidTIN(String tinvalue) {
        // Eleven digits and nothing else.
        Pattern pattern = Pattern.compile("[0-9]{11}");
        if (tinvalue.length() == 11) {
            Matcher check = pattern.matcher(tinvalue);
            return check.matches();
        } else {
            return false;
        }
    }

    public static boolean isValidVehicleRegistrationNumber(String vehicleRegistrationNumber) {
        boolean result = false;
        // Two letters, a one- or two-digit district, up to three series letters and a one- to
        // four-digit number, each part optionally followed by a single space; the comma inside the
        // letter classes is literal, so commas also pass there.
        Pattern pattern = Pattern.compile("^[A-Z,a-z]{2}\\s{0,1}?[0-9]{1,2}\\s{0,1}?[A-Z,a-z]{0,3}\\s{0,1}?[0-9]{1,4}$");
        // Fallback form of three upper-case letters and one to four digits, such as "ABC 1234".
        Pattern pattern2 = Pattern.compile("^[A-Z]{3}\\s{0,1}?[0-9]{1,4}$");
        Matcher match = pattern.matcher(vehicleRegistrationNumber);
        if (match.matches()){
            result = match.matches();
        }else{
            Matcher match2 = pattern2.matcher(vehicleRegistrationNumber);
            return match2.matches();
        }
        return result;
    }

    public static String getRegistrationFormat(String vehicleRegistrationNumber) {
        Pattern pattern = Pattern.compile("^([A-Z,a-z]{2})\\s{0,1}?([0-9]{1,2})\\s{0,1}?([A-Z,a-z]{0,3})\\s{0,1}?([0-9]{1,4})$");
        Pattern pattern2 = Pattern.compile("^([A-Z]{3})\\s{0,1}?([0-9]{1,4})$");
        Matcher match = pattern.matcher(vehicleRegistrationNumber);
        Matcher match2 = pattern2.matcher(vehicleRegistrationNumber);
        if (match.matches()){
            // Each matched group becomes one part, and an empty series is left out, e.g.
            // "MH12AB1234" and "MH 12 AB 1234" give "MH 12 AB 1234", "DL1C1234" gives "DL 1 C 1234"
            // and "MH121234" gives "MH 12 1234".
            StringBuffer vehicleRegistration = new StringBuffer();
            for (int i = 1; i <= match.groupCount(); i++) {
                if (match.group(i).length() > 0) {
                    if (vehicleRegistration.length() > 0)
                        vehicleRegistration.append(" ");
                    vehicleRegistration.append(match.group(i));
                }
            }
            vehicleRegistrationNumber = vehicleRegistration.toString();
        }else  if (match2.matches()){
            // "ABC1234" and "ABC 1234" give "ABC 1234".
            vehicleRegistrationNumber = match2.group(1) + " " + match2.group(2);
        }
        // Input that matches neither pattern comes back unchanged.
        return vehicleRegistrationNumber;
    }

    public static boolean isValidServiceTaxNumber(String serviceTaxNumber){
        // Five letters, four digits and a letter, then a literal 3 and three digits, 14 characters
        // in all.
        Pattern pattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z][3][0-9]{3}");
        Matcher check = pattern.matcher(serviceTaxNumber);
        return check.matches();
    }

    public static boolean isFutureDate(String input) {
        Date d1 = new Date();
        Date d2 = new Date();
        SimpleDateFormat sdformat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            // If the input cannot be parsed, d1 keeps the time created before d2, so after()
            // cannot be true and the method returns false.
            d1 = sdformat.parse(input);
            // Formatting and re-parsing today's time drops the clock part, so the comparison is
            // against today's midnight and today itself is not in the future.
            d2 = sdformat.parse(sdformat.format(Calendar.getInstance().getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d1.after(d2);
    }

    public static boolean isDateToday(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // The parsed date is midnight of that day in the default time zone; a malformed string
        // throws ParseException to the caller.
        Date mDate = sdf.parse(date);
        long timeInMilliseconds = mDate.getTime();
        return DateUtils.isToday(timeInMilliseconds);
    }

    public static boolean isBeforeDate(String selectedDate) throws ParseException {
        SimpleDateFormat sdformat = new SimpleDateFormat("dd-MM-yyyy");
        Date beforeDate = sdformat.parse(selectedDate);

        //Getting current date
        Date currentDate = sdformat.parse(sdformat.format(Calendar.getInstance().getTime()));


        // Checking if date is before another date
        return beforeDate.before(currentDate);
    }

    public static boolean isDateGreater(String selectedDate1, String selectedDate2) throws ParseException {
        SimpleDateFormat sdformat = new SimpleDateFormat("dd-MM-yyyy");
        Date dateFromDate = sdformat.parse(selectedDate1);

        //Getting end date
        Date endDate = sdformat.parse(selectedDate2);


        // Checking if fromdate is after todate
        return dateFromDate.after(endDate);
    }

    public static String getParsedAmount(long amount) {
        String cost_input = "";
        // US grouping puts commas every three digits: 1234567 becomes "1,234,567".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        cost_input = formatter.format(amount);
        return cost_input;
    }

    public static  String statesData(String state) {
        // Matching is case-insensitive through toLowerCase, but spaces are not trimmed, so " Goa"
        // is not recognised.
        switch (state.toLowerCase()){
            case "andhra pradesh":
                state = "AP";
                break;
            case "arunachal pradesh":
                state = "AR";
                break;
            case "assam":
                state = "AS";
                break;
            case "bihar":
                state = "BR";
                break;
            case "chhattisgarh":
                state = "CT";
                break;
            case "goa":
                state =  "GA";
                break;
            case "gujarat":
                state = "GJ";
                break;
            case "haryana":
                state = "HR";
                break;
            case "himachal pradesh":
                state = "HP";
                break;
            case "jammu and kashmir":
                state = "JK";
                break;
            case "jharkhand":
                state = "JH";
                break;
            case "karnataka":
                state = "KA";
                break;
            case "kerala":
                state = "KL";
                break;
            case "madhya pradesh":
                state = "MP";
                break;
            case "maharashtra":
                state = "MH";
                break;
            case "manipur":
                state = "MN";
                break;
            case "meghalaya":
                state = "ML";
                break;
            case "mizoram":
                state = "MZ";
                break;
            case "nagaland":
                state = "NL";
                break;
            case "odisha":
                state = "OD";
                break;
            case "punjab":
                state = "PB";
                break;
            case "rajasthan":
                state = "RJ";
                break;
            case "sikkim":
                state = "SK";
                break;
            case "tamil nadu":
                state = "TN";
                break;
            case "telangana":
                state = "TS";
                break;
            case "tripura":
                state = "TR";
                break;
            case "uttarakhand":
                state = "UK";
                break;
            case "uttar pradesh":
                state = "UP";
                break;
            case "west bengal":
                state = "WB";
                break;
            //Union Territories
            case "delhi": // NCT
                state = "DL";
                break;
            case "dadra and nagar haveli":
                state = "DN";
                break;
            case "lakshadweep":
                state = "LD";
                break;
            case "daman and diu":
                state = "DD";
                break;
            case "chandigarh":
                state = "CH";
                break;
            case "puducherry":
                state = "PY";
                break;
        }

        // A name that no case matches is returned unchanged, in its original case.
        return state;

    }

    public static String getLastTime(String date, boolean isLong) {
        final long SECOND_MILLIS = 1000;
        final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
        final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
        final long DAY_MILLIS = 24 * HOUR_MILLIS;

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC+5:30"));
        Date convertedDate = null;
        try {
            // The pattern ends in a quoted 'Z', so that letter is read as plain text and the zone
            // comes from setTimeZone.
            convertedDate = utcFormat.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(utcFormat.parse(date));
            long now1 = new Date().getTime();
            long difference = convertedDate.getTime() - now1;
            // The absolute gap is used, so times in the past and in the future read the same.
            if (difference < 0) {
                difference = difference*-1L;
            }


            if (isLong == true) {
                if (difference <= MINUTE_MILLIS) {
                    // Long division already truncates, so ceil changes nothing: 90,000 ms gives "1
                    // minutes ago", and exactly 60,000 ms still falls here as "60 seconds ago".
                    return String.valueOf((int) Math.ceil(difference / SECOND_MILLIS)) + " seconds ago";
                } else if (difference < HOUR_MILLIS) {
                    return String.valueOf((int) Math.ceil(difference / MINUTE_MILLIS)) + " minutes ago";
                } else if (difference < DAY_MILLIS) {
                    return String.valueOf((int) Math.ceil(difference / HOUR_MILLIS)) + " hours ago";
                } else if (difference <= Long.parseLong("2592000000")) {
                    return String.valueOf((int) Math.ceil(difference / DAY_MILLIS)) + " days ago ";
                } else if (difference >= Long.parseLong("2592000000")) {
                    // Whole months of 30 days, the length the threshold above uses.
                    return String.valueOf(difference / MONTH) + " months ago";
                }
            } else {
                // Same ladder as above without "ago", and the month branch returns the bare
                // number.
                if (difference <= MINUTE_MILLIS) {
                    return String.valueOf((int) Math.ceil(difference / SECOND_MILLIS)) + " seconds";
                } else if (difference < HOUR_MILLIS) {
                    return String.valueOf((int) Math.ceil(difference / MINUTE_MILLIS)) + " minutes ";
                } else if (difference < DAY_MILLIS) {
                    return String.valueOf((int) Math.ceil(difference / HOUR_MILLIS)) + " hours ";
                } else if (difference <= Long.parseLong("2592000000")) {
                    return String.valueOf((int) Math.ceil(difference / DAY_MILLIS)) + " days ";
                } else if (difference >= Long.parseLong("2592000000")) {
                    return String.valueOf(difference / MONTH);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails, because the two month branches between them cover every
        // remaining gap.
        return "";
    }

    public static String shortenTimeWithText(double duration) {
        // Durations are in milliseconds; zero and negative values give "NA".
        if(duration <= 0){
            return "NA";
        }else if(duration <= MINUTE){
            // Boundaries are inclusive and values rounded: 60,000 gives "60 Sec" and 90,000 gives
            // "2 Min", since 1.5 rounds up.
            return String.valueOf((int) Math.round(duration/SECOND)) + " Sec";
        }else if (duration <= HOUR){
            return String.valueOf((int) Math.round(duration/MINUTE)) + " Min";
        }else if (duration <= DAY){
            return String.valueOf((int) Math.round(duration/HOUR)) + " Hrs";
        }else if (duration <= Long.parseLong("2592000000")){
            return  String.valueOf((int) Math.round(duration/DAY)) + " Days";
        }else
            return String.valueOf((int) Math.round(duration/MONTH)) + " Mns";
    }



    /**
     * Unlike shortenTimeWithText, the hour and day limits are exclusive, so 3,600,000 gives "1
     * Hrs" instead of "60 Min", and durations over 30 days return a bare number.
     */
    public static String shortenTime(double duration) {
        if(duration <= 0){
            return "NA";
        }else if(duration <= MINUTE){
            return String.valueOf((int) Math.round(duration/SECOND)) + " Sec";
        }else if (duration < HOUR){
            return String.valueOf((int) Math.round(duration/MINUTE)) + " Min";
        }else if (duration < DAY){
            return String.valueOf((int) Math.round(duration/HOUR)) + " Hrs";
        }else if (duration <= Long.parseLong("2592000000")){
            return  String.valueOf((int) Math.round(duration/DAY)) + " Days";
        }else{
            return String.valueOf((int) Math.round(duration/MONTH));
        }
    }

    public static String historyTime(double duration) {
        if(duration <= 0){
            // Zero or negative durations are shown as a fixed phrase instead of "NA".
            return "Few Seconds Ago";
        }else if(duration <= MINUTE){
            return String.valueOf(Math.abs((int) Math.round(duration/SECOND))) + " Sec";
        }else if (duration <= HOUR){
            return String.valueOf(Math.abs((int) Math.round(duration/MINUTE))) + " Mins";
        }else if (duration <= DAY){
            return String.valueOf(Math.abs((int) Math.round(duration/HOUR))) + " Hrs";
        }else if (duration <= Long.parseLong("2592000000")){
            return  String.valueOf(Math.abs((int) Math.round(duration/DAY))) + " Days";
        }else{
            return String.valueOf((int) Math.round(duration/MONTH))+" Months";
        }
    }


    /**
     * Puts the unit into durationTxt and returns only the number, so 7,200,000 sets "Hrs" and
     * returns "2"; for "NA" the label is left as it was.
     */
    public static String shortenTime(double duration, TextView durationTxt) {

        if(duration <= 0){
            return "NA";
        }else if(duration <= MINUTE){
            int dura = (int) Math.round(duration/SECOND);
            durationTxt.setText("Sec");
            return String.valueOf(Math.abs(dura));
        }else if (duration <= HOUR){
            int dura =  ((int) Math.round(duration/MINUTE));
            durationTxt.setText("Min");
            return String.valueOf(Math.abs(dura));
        }else if (duration <= DAY){
            int dura = (int) Math.round(duration/HOUR);
            durationTxt.setText("Hrs");
            return String.valueOf(Math.abs(dura));
        }else if (duration <= Long.parseLong("2592000000")){
            durationTxt.setText("Days");
            return String.valueOf(Math.abs((int) Math.round(duration/DAY)));
        }else {
            durationTxt.setText("Months");
            return String.valueOf((int) Math.round(duration/MONTH));
        }
    }

    public static long timeDifference(Date dateStart, Date dateStop)
    {

        long diff = dateStop.getTime() - dateStart.getTime();

        // Each field is the remainder after larger units: a gap of 3,725,000 ms gives 0 days, 1
        // hour, 2 minutes and 5 seconds.
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        System.out.printf ("%d days, %d hours, %d minutes, %d seconds%n",
                diffDays,
                diffHours,
                diffMinutes,
                diffSeconds);

        // A stop before the start makes the remainder negative, so its sign is dropped.
        if(diffSeconds < 0){
            diffSeconds = diffSeconds * -1;
        }

        // Only the seconds field, 0 to 59, is returned; the 3,725,000 ms example returns 5.
        return diffSeconds;
    }

    public static double getKms(String meters) {
        // A string that is not a number throws NumberFormatException; the rounded long is widened
        // back to double, so "1499" gives 1.0.
        return Math.round(Double.parseDouble(meters) / 1000);
    }


    /**
     * Converts metres to whole kilometres: 1500.0 gives 2.0.
     */
    public static double getKms(double meters) {
        return Math.round(meters / 1000);
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB bitmap and wraps it for use as a map
     * marker icon; a drawable with no intrinsic size makes createBitmap throw.
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // Bounds must be set before draw(), or the drawable has no area to paint into.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static String getMilliseconds(String strDate)  {
        String milliSec = "";
        // As in getLastTime, the quoted 'Z' is literal text, and the zone comes from setTimeZone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC+5:30"));
        try {
            Date date = dateFormat.parse(strDate);
            milliSec = String.valueOf(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Epoch milliseconds as decimal text, or an empty string when parsing fails.
        return milliSec;
    }




}
