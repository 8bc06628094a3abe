/*
 * Converts date strings between SimpleDateFormat patterns, turns them into epoch values and back,
 * and reads the current clock. Each method builds its own formatter from the pattern it is given,
 * so calls share no state. formDate and dateToMillis answer a parse error with an empty string or
 * zero, while dateToUnix and dateToUnixSecs throw an IllegalArgumentException.
 */
package com.renravel.vlib.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Dater {
    public static final String SHORT = "yyyy-MM-dd";
    public static final String FULL = "yyyy-MM-dd HH:mm";

    public static final String formDate(String sdat, String sin, String sout) {
        return formDate(sdat, sin, sout, 0);
    }

    /**
     * Parses sdat with pattern sin, moves it by hoursShift hours and prints it with pattern sout;
     * with FULL for both and a shift of 2, a time of 10:30 comes out as 12:30, and a negative
     * shift moves it back.
     */
    public static final String formDate(String sdat, String sin, String sout, int hoursShift) {
        String eventDateDisplay = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat(sin);
        Date date = null;
        try {
            date = inputFormat.parse(sdat);
            date = new Date(date.getTime() + hoursShift * 3600 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the caller gets the empty string, not an exception.
            return eventDateDisplay;
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat(sout);
        eventDateDisplay = outputFormat.format(date);
        return eventDateDisplay;
    }

    public static final long dateToMillis(String sdat, String sin) {
        long res = 0;
        SimpleDateFormat inputFormat = new SimpleDateFormat(sin);
        Date date = null;
        try {
            date = inputFormat.parse(sdat);
        } catch (Exception e) {
            e.printStackTrace();
            // Zero is also the value of the epoch instant itself.
            return res;
        }
        return date.getTime();
    }

    public static final String formNow(String sout) {
        String eventDateDisplay = "";
        Date date = new Date();
        SimpleDateFormat outputFormat = new SimpleDateFormat(sout);
        eventDateDisplay = outputFormat.format(date);
        return eventDateDisplay;
    }

    /**
     * Maps Calendar's Sunday-first numbering (1 to 7) to a Monday-first index from 0 to 6: Monday
     * gives 0 and Sunday gives 6.
     */
    public static final int dayOfWeekNow() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {
            return 6;
        }
        if (dayOfWeek == 2) {
            return 0;
        }
        if (dayOfWeek == 3) {
            return 1;
        }
        if (dayOfWeek == 4) {
            return 2;
        }
        if (dayOfWeek == 5) {
            return 3;
        }
        if (dayOfWeek == 6) {
            return 4;
        }
        if (dayOfWeek == 7) {
            return 5;
        }
        return 0;
    }

    public static final double hhMMasDouble() {
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        // Minutes become hundredths, not fractions of an hour, so 14:05 returns 14.05 and 14:30
        // returns 14.30.
        return hourOfDay + (minute / 100.0);
    }

    public static final long dateToUnix(String sdat, String sin) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(sin);
        Date date = null;
        try {
            date = inputFormat.parse(sdat);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike dateToMillis, a bad string raises IllegalArgumentException wrapping the parse
            // error.
            throw new IllegalArgumentException(e);
        }
        return date.getTime();
    }

    public static final int dateToUnixSecs(String sdat, String sin) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(sin);
        Date date = null;
        try {
            date = inputFormat.parse(sdat);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        // Whole seconds since the epoch, truncated toward zero and narrowed to int.
        return (int)(date.getTime()/1000);
    }

    public static final String unixToDate(long ctime, String sout) {
        // ctime is in milliseconds since the epoch, as Date expects, and is printed in the default
        // time zone.
        Date date = new Date(ctime);
        SimpleDateFormat outputFormat = new SimpleDateFormat(sout);
        return outputFormat.format(date);
    }

    public static final long getUnixMillisecNowBerlin() {
        Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        return Calendar.getInstance().getTimeInMillis();
    }
}
