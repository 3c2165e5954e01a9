/*
 * Converts between Calendar values and text in the fixed patterns the app uses, computes
 * hour-and-minute durations, and checks month/day/year strings. Service dates are month-first:
 * "MM/dd/yyyy HH:mm" when parsed and "MM/dd/yyyy" when formatted. Display formatting is day-first
 * ("dd/MM/yyyy") in the default locale. Other formatting uses the es-ES locale.
 */
package com.melsatro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DateUtils {

    public static String formatDate(Calendar date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return format.format(date.getTime());
    }

    public static Calendar getActualDateTime() {
        return Calendar.getInstance();
    }

    public static Calendar parseDateFromService(String date) throws ParseException {
        return parseDate(date, "MM/dd/yyyy HH:mm", -3);
    }

    public static String formatDateToService(Calendar date) {
        return formatDate(date, "MM/dd/yyyy");

    }

    public static String formatHours(Calendar date) {
        return formatDate(date, "HH:mm");
    }

    public static Calendar parseDate(String date, String format, int hoursOfLag) throws ParseException {
        Calendar cal = null;
        // Null or empty input returns null without parsing. An unparseable string throws
        // ParseException to the caller.
        if (date != null && !date.equals("")) {

            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date parsedDate = sdf.parse(date);

            cal = Calendar.getInstance();
            cal.setTime(parsedDate);
            // Parsed dates before the year 2000 are treated as absent and return null.
            if (cal.get(Calendar.YEAR) < 2000)
                return null;
        }
        return cal;
    }

    public static String formatDate(Calendar date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale("es", "ES"));
        return sdf.format(date.getTime());
    }

    public static Calendar getDateFromMilis(long miliseconds) {
        Date d = new Date(miliseconds);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal;
    }

    /**
     * Hours are not wrapped at 24. For example, a difference of 5,400,000 ms gives 1 hour and 30
     * minutes, "01:30 hs", and a difference of 26 hours gives "26:00 hs". A null toDate returns an
     * empty string.
     */
    public static String getDurationText(Calendar toDate, Calendar fromDate) {
        if (toDate == null)
            return "";

        long diffInMiliseconds = toDate.getTimeInMillis() - fromDate.getTimeInMillis();
        long hours = diffInMiliseconds / (60 * 60 * 1000);
        long minutes = diffInMiliseconds % (60 * 60 * 1000) / (60 * 1000);
        return String.format("%02d:%02d hs", hours, minutes);
    }

    /**
     * Compiled on first use and then reused by later calls.
     */
    private static Pattern patternDate;

    public static boolean validateFromString(String dateToValidate) {

        // The pattern expects month, day and a year from 1900 to 2099, with "/", "." or "-" as
        // separators and optional leading zeros. It only bounds the day at 31, so the checks below
        // reject impossible month/day pairs.
        if (patternDate == null)
            patternDate = Pattern.compile("^(0?[1-9]|1[012])[/.-](0?[1-9]|[12][0-9]|3[01])[/.-]((19|20)\\d\\d)$");

        Matcher matcher = patternDate.matcher(dateToValidate);

        if (matcher.matches()) {
            matcher.reset();
            boolean dateStatus = matcher.find();
            if (dateStatus) {
                String month = matcher.group(1);
                String day = matcher.group(2);
                int year = Integer.parseInt(matcher.group(3));

                // Day 31 is rejected for April, June, September and November.
                if (day.equals("31") && (month.equals("4") || month.equals("6") || month.equals("9") ||
                        month.equals("11") || month.equals("04") || month.equals("06") ||
                        month.equals("09"))) {
                    return false; // only 1,3,5,7,8,10,12 has 31 days
                } else if (month.equals("2") || month.equals("02")) {
                    //leap year
                    if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
                        return !day.equals("30") && !day.equals("31");
                    } else {
                        return !day.equals("29") && !day.equals("30") && !day.equals("31");
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
