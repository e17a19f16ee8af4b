/*
 * Static helpers turn server timestamp strings shaped like yyyy-MM-ddTHH:mm:ss.SSSZ into Dates,
 * display strings and relative-age labels. Two parsers feed several methods. parseDate keeps the
 * first 19 characters and adds 5 hours 30 minutes. parseTimeStamp keeps the same characters with
 * no shift and reads them in whatever default zone is set. The age helpers set the JVM default
 * zone to UTC around those parsers and then put it back, while the formatting helpers build a
 * SimpleDateFormat on each call and print in the default zone. Caught parse errors are printed to
 * the stack trace and end as null, -1 or an empty string.
 */
package in.garrinix.track_and_trace.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    /**
     * Log tag used by the debug line in minutesLeft.
     */
    private static final String TAG = DateTimeUtils.class.getSimpleName();

    /**
     * Returns the dd-MM-yyyy text of the shifted Date from parseDate, printed in the default zone;
     * null input gives null. Example: a stamp at T20:00:00 reads as 20:00 and shifts to 01:30, so
     * the printed day is one later than the text's day.
     */
    public static String getISTDate(String isoDate){
        if(isoDate !=null){
            java.util.Date datetime = parseDate(isoDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            return dateFormat.format(datetime);
        }
        return  null;
    }

    /**
     * Reads the first 19 characters (date and whole seconds) as wall-clock time in the default
     * zone and adds 5 hours 30 minutes. Input of 19 characters or fewer leaves dateToProcess null,
     * so the result is null, the same as for null or unparseable text.
     */
    public static java.util.Date parseDate(String dateTimeString) {
        if(dateTimeString == null){
            return null;
        }

        StringBuffer dateTime = new StringBuffer();
        dateTime.append(dateTimeString);
        String dateToProcess = null;
        try {
            // Only strings strictly longer than 19 characters are cut; the milliseconds and the
            // trailing Z are dropped.
            if(dateTime.length() > 19){
                dateToProcess = dateTime.substring(0,19);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(dateToProcess != null){
            // Every T becomes a space and every hyphen a slash to fit the slash pattern below,
            // e.g. "-05T10:00:00" at the end of the date becomes "/05 10:00:00".
            dateToProcess = dateToProcess.replace("T"," ").replaceAll("-", "/");
            try {
                java.util.Date dateDT = null;
                // No zone is set, so the fields are read in the JVM default zone;
                // getDifferenceInSeconds sets that default to UTC before calling here.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                dateDT = simpleDateFormat.parse(dateToProcess);
                // shift to IST (UTC+5:30)
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateDT);
                // Adding to HOUR_OF_DAY and MINUTE carries across day and month boundaries, e.g.
                // 10:00:00 becomes 15:30:00 and 20:00:00 becomes 01:30:00 on the following day.
                cal.add(Calendar.HOUR_OF_DAY,5);
                cal.add(Calendar.MINUTE,30);
                dateDT = simpleDateFormat.parse(simpleDateFormat.format(cal.getTime()));
                return dateDT;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns whole minutes from now until the instant in the text, negative when it is past;
     * null, or text without the three-digit milliseconds and Z, returns -1.
     */
    public static int minutesLeft(String isoDate){
        if(isoDate == null){
            return -1;
        }
        int mins = -1;
        try {
            java.util.Date dateDT = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // The trailing Z is only a literal in the pattern, so this GMT setting is what makes
            // the fields read as UTC.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone( "GMT" ));
            dateDT = simpleDateFormat.parse(isoDate);
            Log.d(TAG,"#parseDate dateDT: "+dateDT);
            long diffMS = dateDT.getTime() - System.currentTimeMillis();
            // Integer division truncates toward zero: 90 seconds ahead gives 1, and 90 seconds
            // past gives -1.
            return (int) (diffMS / (60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mins;
    }

    /**
     * Formats as "dd MMM yyyy" from fields read in the default zone, e.g. day 5 in March gives "05
     * Mar" followed by the four-digit year.
     */
    public static String getDateString(java.util.Date date){
        String mDateString = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int mDate = calendar.get(Calendar.DAY_OF_MONTH);
        int mMonth = calendar.get(Calendar.MONTH);
        int mYear = calendar.get(Calendar.YEAR);

        String mMonthStr = DateTimeUtils.getAbbreviatedMonthFromInt(mMonth);
        String mDateStr = "" + mDate;
        // Only the day is zero-padded; the year is printed as it comes.
        if(mDate < 10){
            mDateStr  = "0" + mDateStr;
        }

        String mYearStr = "" + mYear;
        mDateString = mDateStr + " " + mMonthStr + " " + mYearStr;
        return mDateString;
    }


    /**
     * "dd MMM yy hh:mm AM/PM". Calendar.HOUR runs 0–11, so its 0 is turned into 12 here.
     */
    public static String getDateTimeString(java.util.Date date){
        String mDateString = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int mDate = calendar.get(Calendar.DAY_OF_MONTH);
        int mMonth = calendar.get(Calendar.MONTH);
        int mYear = calendar.get(Calendar.YEAR);
        int mHour = calendar.get(Calendar.HOUR);
        if(mHour == 0) mHour = 12;
        int mMinute = calendar.get(Calendar.MINUTE);

        int mDOW = calendar.get(Calendar.DAY_OF_WEEK);

        String mMonthStr = DateTimeUtils.getAbbreviatedMonthFromInt(mMonth);
        String mDateStr = "" + mDate;
        if(mDate < 10){
            mDateStr  = "0" + mDateStr;
        }

        String mYearStr = "" + mYear;
        // Years of four or more digits keep only their third and fourth characters, so a year
        // ending in 24 prints as "24".
        if(mYearStr.length() > 3){
            mYearStr = mYearStr.substring(2,4);
        }


        String mHourStr = "" + mHour;
        if(mHour < 10){
            mHourStr  = "0" + mHourStr;
        }

        String mMinStr = "" + mMinute;
        if(mMinute < 10){
            mMinStr  = "0" + mMinStr;
        }

        // Calendar.AM_PM is 1 for PM, e.g. 13:07 gives HOUR 1 and so "01:07 PM".
        int mState = calendar.get(Calendar.AM_PM);

        mDateString = mDateStr + " " + mMonthStr +
                " " + mYearStr + " " + mHourStr + ":" + mMinStr + " " +
                (mState == 1 ? "PM" : "AM");
        return mDateString;
    }

    /**
     * Formats as "MMM dd, yyyy," with a trailing comma, e.g. day 5 in March gives "Mar 05, " then
     * the year and a comma; fields come from the default zone.
     */
    public static String getDateStringMMMDY(java.util.Date date){
        String mDateString = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int mDate = calendar.get(Calendar.DAY_OF_MONTH);
        int mMonth = calendar.get(Calendar.MONTH);
        int mYear = calendar.get(Calendar.YEAR);

        String mMonthStr = DateTimeUtils.getAbbreviatedMonthFromInt(mMonth);
        String mDateStr = "" + mDate;
        if(mDate < 10){
            mDateStr  = "0" + mDateStr;
        }

        String mYearStr = "" + mYear;
        mDateString = mMonthStr + " " + mDateStr + ", " + mYearStr + ",";
        return mDateString;
    }

    /**
     * Returns only "hh:mm AM/PM" built from default-zone fields; the day, month and year read here
     * never reach the result.
     */
    public static String getTimeString(java.util.Date date){
        String mDateString = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int mDate = calendar.get(Calendar.DAY_OF_MONTH);
        int mMonth = calendar.get(Calendar.MONTH);
        int mYear = calendar.get(Calendar.YEAR);
        int mHour = calendar.get(Calendar.HOUR);
        int mMinute = calendar.get(Calendar.MINUTE);

        int mDOW = calendar.get(Calendar.DAY_OF_WEEK);

        String mMonthStr = DateTimeUtils.getAbbreviatedMonthFromInt(mMonth);

        String mYearStr = "" + mYear;
        if(mYearStr.length() > 3){
            mYearStr = mYearStr.substring(2,4);
        }


        String mHourStr = "" + mHour;
        if(mHour < 10){
            mHourStr  = "0" + mHourStr;
        }

        // Calendar.HOUR is 0 at both midnight and noon, so the padded "00" shows as 12: 00:05
        // gives "12:05 AM" and 12:40 gives "12:40 PM".
        if(mHourStr.equalsIgnoreCase("00")){
            mHourStr = "12";
        }

        String mMinStr = "" + mMinute;
        if(mMinute < 10){
            mMinStr  = "0" + mMinStr;
        }

        int mState = calendar.get(Calendar.AM_PM);
        String postFix = mState == 1 ? "PM" : "AM";
        mDateString = mHourStr + ":" + mMinStr + " " + postFix;

        return mDateString;
    }

    /**
     * Maps Calendar.MONTH values, which start at 0 for January, to three-letter English names; any
     * value outside 0 to 11 returns null.
     */
    public static String getAbbreviatedMonthFromInt(int monthInt){
        String monthstr = null;
        switch (monthInt){
            case 0: monthstr = "Jan"; break;
            case 1: monthstr = "Feb"; break;
            case 2: monthstr = "Mar"; break;
            case 3: monthstr = "Apr"; break;
            case 4: monthstr = "May"; break;
            case 5: monthstr = "Jun"; break;
            case 6: monthstr = "Jul"; break;
            case 7: monthstr = "Aug"; break;
            case 8: monthstr = "Sep"; break;
            case 9: monthstr = "Oct"; break;
            case 10: monthstr = "Nov"; break;
            case 11: monthstr = "Dec"; break;
        }
        return monthstr;
    }

    /**
     * Labels how long ago the stamp was, using the shifted Date from parseDateParked. Under 120
     * seconds, including future stamps whose difference is negative, gives "1 min". Then come
     * whole minutes and then hours. From 24 to 47 hours it returns the dd-MM-yyyy text from
     * getISTDate for the same string, and 48 hours or more gives an empty string.
     */
    public static String getTime(String mPickupETAStr){
        java.util.Date datetime = parseDateParked(mPickupETAStr);

        java.util.Date currentDate = new java.util.Date();

        long diff = currentDate.getTime() - datetime.getTime();

        //Seconds
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = seconds / 3600;
        long days = seconds / 86400;
        long weeks = seconds / (7 * 24 * 3600);
        long months = seconds / (30 * 24 * 3600);

        // Example: 150 seconds gives minutes 2, so "2 min"; 7,500 seconds is 125 minutes, which
        // fails the minutes test and gives hours 2, so "2 hrs".
        if(seconds < 120){
            return "1 min";
        }else if(minutes < 60){
            return minutes + " min";
        }else if(hours < 24){
            return hours + " " + (hours > 1 ? "hrs" : "hr");
        }else if(hours < 48){
            return getISTDate(mPickupETAStr);
        }
        return "";
    }


    /**
     * Reads millis and a literal Z in the default zone, then adds 5 hours 30 minutes, so the UTC
     * text gives its true instant on an India-time device. A ParseException returns null.
     */
    private static java.util.Date parseDateParked(String dateTimeString) {
        java.util.Date dateDT = null;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

        try {
            dateDT = simpleDateFormat.parse(dateTimeString);
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTime(dateDT);
            calendar.add(Calendar.HOUR,5);
            calendar.add(Calendar.MINUTE,30);
            dateDT = calendar.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateDT;
    }

    /**
     * Buckets a duration in milliseconds into a label. The division by 1000 is long integer
     * division done before the double conversion, so 1,999 ms counts as 1 second, and anything
     * from -999 to 999 ms gives "0".
     */
    public static String getElapsedTimeFromMilliseconds(long milliseconds){
        //Seconds
        double totalSeconds = milliseconds / 1000;
        int seconds = (int) totalSeconds;
        int minutes = seconds / 60;
        int hours = seconds / 3600;
        // Only days is rounded rather than truncated: 60 hours is 216,000 seconds or 2.5 days,
        // which rounds to 3, so that input reads "3 days" while hours holds 60.
        int days = (int) Math.round(totalSeconds / 86400.0);
        int weeks = seconds / (7 * 24 * 3600);
        int months = seconds / (30 * 24 * 3600);

        if(seconds == 0){
            return "0";
        }else if(seconds < 120 && seconds > 0){
            return "1 min";
        }else if(minutes < 60){
            return minutes + " min";
        }else if(hours < 24){
            return hours + " " + (hours > 1 ? "hrs" : "hr");
        }else if(hours < 48){
            return "1 day";
        }else if(days < 7){
            return days + " days";
        }else if(weeks < 5){
            return weeks + " " + (weeks > 1 ? "weeks" : "week");
        }else if(months < 12){
            return months + " months";
        }
        return "more than a year";
    }

    /**
     * Sets the JVM default zone to UTC so parseTimeStamp reads the stripped timestamp as UTC, then
     * restores the previous default before returning. Buckets match getTime but continue past 48
     * hours.
     */
    public static String getElapsedTime(String mPickupETAStr){
        TimeZone defaultTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        java.util.Date datetime = parseTimeStamp(mPickupETAStr);

        java.util.Date currentDate = new java.util.Date();

        // Positive when the stamp is in the past; future stamps give a negative difference and
        // land in the "1 min" bucket.
        long diff = currentDate.getTime() - datetime.getTime();

        //Seconds
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = seconds / 3600;
        long days = seconds / 86400;
        long weeks = seconds / (7 * 24 * 3600);
        long months = seconds / (30 * 24 * 3600);

        String converted_value;
        if(seconds < 120){
            converted_value = "1 min";
        }else if(minutes < 60){
            converted_value = minutes + " min";
        }else if(hours < 24){
            converted_value = hours + " " + (hours > 1 ? "hrs" : "hr");
        }else if(hours < 48){
            converted_value = "1 day";
        }else if(days < 7){
            converted_value = days + " days";
        }else if(weeks < 5){
            converted_value = weeks + " " + (weeks > 1 ? "weeks" : "week");
        }else if(months < 12){
            converted_value = months + " months";
        }else{
            converted_value = "more than a year";
        }

        TimeZone.setDefault(defaultTimeZone);
        return converted_value;
    }

    /**
     * Follows the same steps and buckets as getElapsedTime: the default zone is UTC while
     * parseTimeStamp runs and is put back before returning. The default zone is shared by the
     * whole process, so any other code that reads it meanwhile also sees UTC.
     */
    public static String getParkedTime(String dateStr){
        TimeZone defaultTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        java.util.Date datetime = parseTimeStamp(dateStr);

        java.util.Date currentDate = new java.util.Date();

        long diff = currentDate.getTime() - datetime.getTime();

        //Seconds
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = seconds / 3600;
        long days = seconds / 86400;
        long weeks = seconds / (7 * 24 * 3600);
        long months = seconds / (30 * 24 * 3600);

        String converted_value;
        if(seconds < 120){
            converted_value = "1 min";
        }else if(minutes < 60){
            converted_value = minutes + " min";
        }else if(hours < 24){
            converted_value = hours + " " + (hours > 1 ? "hrs" : "hr");
        }else if(hours < 48){
            converted_value = "1 day";
        }else if(days < 7){
            converted_value = days + " days";
        }else if(weeks < 5){
            converted_value = weeks + " " + (weeks > 1 ? "weeks" : "week");
        }else if(months < 12){
            converted_value = months + " months";
        }else{
            converted_value = "more than a year";
        }

        TimeZone.setDefault(defaultTimeZone);
        return converted_value;
    }

    /**
     * Returns the seconds from dateStr1 to dateStr2, positive when the second is later. parseDate
     * gives both the same 5:30 shift, so the shift cancels: stamps at T10:00:00 and T10:01:30 give
     * 90. Milliseconds are lost in parseDate's 19-character cut.
     */
    public static long getDifferenceInSeconds(String dateStr1 , String dateStr2){

        TimeZone defaultTimeZone = TimeZone.getDefault();
        // UTC has no daylight-saving changes, so both texts are read on one fixed offset.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        java.util.Date datetime1 = parseDate(dateStr1);
        java.util.Date datetime2 = parseDate(dateStr2);

        long diff = datetime2.getTime() - datetime1.getTime();

        //Seconds
        long tempInteger = diff / 1000;

        TimeZone.setDefault(defaultTimeZone);
        return tempInteger;
    }

    /**
     * Reformats the stamp as "dd-MM-yyyy h:mm a". Neither format sets a zone, so both use the
     * default zone and the clock digits carry over, e.g. T14:05:00.000Z ends in "2:05 PM". Null
     * input returns "".
     */
    public static String getTimeForParked(String dateStr){
        String time = "";
        if(dateStr != null){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            Date date = null;
            try {
                // The pattern needs the three-digit milliseconds and the literal Z; text without
                // them raises a ParseException and leaves date null.
                date = format.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            time = format2.format(date);
            return time;
        }
        return time;
    }

    /**
     * Reformats like getTimeForParked but to "dd/MM/yy hh:mm a". It reads the input in the zone
     * the ID "UTC+5:30" resolves to and prints in the default zone.
     */
    public static String getTimeForParkedUTC(String dateStr){
        String time = "";
        if(dateStr != null){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yy hh:mm a");
            Date date = null;
            try {
                format.setTimeZone(TimeZone.getTimeZone("UTC+5:30"));
                date = format.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            time = format2.format(date);
            return time;
        }
        return time;
    }

    /**
     * Prints "MMM dd,yyyy hh:mm a", or when shouldBreak is true "MMM dd, yy" and "hh:mm a" on two
     * lines with a space on each side of the break; parsing follows getTimeForParkedUTC.
     */
    public static String getTrackingTime(String dateStr, boolean shouldBreak){
        String time = "";
        if(dateStr != null){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat format2 = new SimpleDateFormat("MMM dd,yyyy hh:mm a");
            if(shouldBreak){
                format2 = new SimpleDateFormat("MMM dd, yy \n hh:mm a");
            }
            Date date = null;
            try {
                format.setTimeZone(TimeZone.getTimeZone("UTC+5:30"));
                date = format.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            time = format2.format(date);
            return time;
        }
        return time;
    }

    /**
     * Gives the date-only "MMM dd, yy" form of the stamp, parsed the same way as in
     * getTimeForParkedUTC.
     */
    public static String getExportTime(String dateStr){
        String time = "";
        if(dateStr != null){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat format2 = new SimpleDateFormat("MMM dd, yy");
            Date date = null;
            try {
                format.setTimeZone(TimeZone.getTimeZone("UTC+5:30"));
                date = format.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            time = format2.format(date);
            return time;
        }
        return time;
    }

    /**
     * Gives the same output as getTimeForParkedUTC, but parsing and formatting share one try, so
     * text the pattern rejects returns "" without any formatting attempt.
     */
    public static String getTimeForTrip(String dateStr){
        String time = "";
        if(dateStr != null){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yy hh:mm a");
            try {
                format.setTimeZone(TimeZone.getTimeZone("UTC+5:30"));
                time = format2.format(format.parse(dateStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Matches getTimeForParkedUTC but puts a line break between date and time; the outer catch
     * turns any exception raised while formatting into an empty result.
     */
    public static String getTimeForTripNewLine(String dateStr){
        String time = "";
        if(dateStr != null){
            try{
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yy\nhh:mm a");
                Date date = null;
                try {
                    format.setTimeZone(TimeZone.getTimeZone("UTC+5:30"));
                    date = format.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                time = format2.format(date);
                return time;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Gives the date-only "dd/MM/yy" form of the stamp, parsed as in getTimeForParkedUTC.
     */
    public static String getDate(String dateStr){
        String time = "";
        if(dateStr != null){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yy");
            Date date = null;
            try {
                format.setTimeZone(TimeZone.getTimeZone("UTC+5:30"));
                date = format.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            time = format2.format(date);
            return time;
        }
        return time;
    }

    /**
     * Reads the first 19 characters as yyyy/MM/dd HH:mm:ss in the default zone with no offset
     * added, which is why getElapsedTime and getParkedTime set that default to UTC first. Unlike
     * parseDate it accepts exactly 19 characters; shorter text makes substring throw, and the
     * caught exception gives null.
     */
    public static java.util.Date parseTimeStamp(String dateTimeString){
        if(dateTimeString == null){
            return null;
        }

        StringBuffer dateTime = new StringBuffer();
        dateTime.append(dateTimeString);
        String dateToProcess = null;
        try {
            dateToProcess = dateTime.substring(0,19).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(dateToProcess != null){
            dateToProcess = dateToProcess.replace("T"," ").replaceAll("-", "/");
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                return simpleDateFormat.parse(dateToProcess);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
