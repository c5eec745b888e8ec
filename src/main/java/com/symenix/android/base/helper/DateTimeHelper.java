package com.symenix.android.base.helper;

import android.text.TextUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting. The servers send two kinds of time strings: UTC times
 * ("yyyy-MM-dd'T'HH:mm:ss", optionally with millis and a zone) and local start times
 * ("M/d/yyyy h:mm:ss a", "M/d/yyyy" when only the day is known). Database timestamps are UTC
 * "yyyy-MM-dd HH:mm:ss", the form of SQLite's CURRENT_TIMESTAMP.
 */
public class DateTimeHelper
{
    private static final String DB_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SIGNUP_DATE_FORMAT = "MM/dd/yyyy";
    private static final String SIGNUP_DATE_FORMAT_EUROPE = "dd/MM/yyyy";

    private static final String[] UTC_FORMATS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"
    };
    private static final String[] LOCAL_FORMATS = {
        "M/d/yyyy h:mm:ss a", "M/d/yyyy h:mm a", "M/d/yyyy"
    };

    private static final long MINUTE_MS = 60 * 1000L;
    private static final long HOUR_MS = 60 * MINUTE_MS;

    // ---------------------------------------------------------------------------------------
    // sign up dates

    public static String getSignupDateStr(Calendar cal)
    {
        return format(cal.getTime(), SIGNUP_DATE_FORMAT, cal.getTimeZone());
    }

    public static String getSignupDateStrEurope(Calendar cal)
    {
        return format(cal.getTime(), SIGNUP_DATE_FORMAT_EUROPE, cal.getTimeZone());
    }

    /**
     * @param dateStr a date made by getSignupDateStr ("MM/dd/yyyy")
     */
    public static Date getSignupDate(String dateStr) throws ParseException
    {
        if (dateStr == null)
            throw new ParseException("No date", 0);

        SimpleDateFormat sdf = new SimpleDateFormat(SIGNUP_DATE_FORMAT, Locale.US);
        sdf.setLenient(false);
        return sdf.parse(dateStr);
    }

    // ---------------------------------------------------------------------------------------
    // database timestamps

    /**
     * @return the date as a database timestamp (UTC "yyyy-MM-dd HH:mm:ss").
     */
    public static String getServerModifiedTimestamp(Date date) throws ParseException
    {
        if (date == null)
            throw new ParseException("No date", 0);

        return format(date, DB_TIMESTAMP_FORMAT, TimeZone.getTimeZone("UTC"));
    }

    /**
     * @return now as a database timestamp (UTC "yyyy-MM-dd HH:mm:ss").
     */
    public static String getDBModifiedTimestamp()
    {
        return format(new Date(), DB_TIMESTAMP_FORMAT, TimeZone.getTimeZone("UTC"));
    }

    // ---------------------------------------------------------------------------------------
    // feeds and schedules

    /**
     * @return e.g. "10:15 am - 5 Mar 2024" (time - day).
     */
    public static String getTwitterDate(long ms)
    {
        Date date = new Date(ms);
        return format(date, "h:mm a", TimeZone.getDefault()) + " - " + format(date, "d MMM yyyy", TimeZone.getDefault());
    }

    /**
     * @return the moment of a UTC time string (or of a local start time), null when it can't be
     *         read. Format the result in the default time zone to show device time.
     */
    public static Date convertUtcToDeviceTimeZone(String utcTime)
    {
        return parseAny(utcTime);
    }

    /**
     * @return the short name of the device time zone, e.g. "EST".
     */
    public static String getDeviceTimezoneString()
    {
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT, Locale.US);
    }

    /**
     * @return "MMMM yyyy" (device time) of the current time when it falls in another month than
     *         the previous one (or there is no previous one), else "".
     */
    public static String getSectionHeaderDateForSchedule(String previousDate, String currentDate)
    {
        return getSectionHeader(parseAny(previousDate), parseAny(currentDate));
    }

    /**
     * Same as getSectionHeaderDateForSchedule, for local start times ("M/d/yyyy h:mm:ss a",
     * "TBD" in place of the time allowed).
     */
    public static String getSectionHeaderDateForScheduleUsingStartTime(String previousDate, String currentDate)
    {
        return getSectionHeader(parseLocal(stripTbd(previousDate)), parseLocal(stripTbd(currentDate)));
    }

    /**
     * @return the date line of a finished game, e.g. "Sat, Sep 5 Final"; "" when the time can't be
     *         read.
     */
    public static String getPastGameString(String time)
    {
        Date date = parseAny(time);
        return date == null ? "" : format(date, "EEE, MMM d", TimeZone.getDefault()) + " Final";
    }

    /**
     * @return the moment of a local start time ("M/d/yyyy h:mm:ss a"), or of a UTC time; null
     *         when it can't be read.
     */
    public static Date getDate(String startTime)
    {
        return parseAny(startTime);
    }

    public static long getRightNowTime()
    {
        return System.currentTimeMillis();
    }

    /**
     * @return true when the day of the date (e.g. "9/5/2026") is today or later.
     */
    public static boolean isFutureDate(String date)
    {
        Date d = parseAny(date == null ? null : date.trim());

        if (d == null)
            return false;

        Calendar day = Calendar.getInstance();
        day.setTime(d);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, 1);

        return day.getTimeInMillis() > System.currentTimeMillis();
    }

    /**
     * Countdown to a start time: {hours, "HRS", minutes, "MIN"} while an hour or more is left,
     * then {minutes, "MIN", seconds, "SEC"}; {"00", "MIN", "00", "SEC"} once started or when the
     * time can't be read.
     */
    public static String[] getFutureGameInDateTimeString(String utcStartTime)
    {
        Date date = parseAny(utcStartTime);
        long left = date == null ? 0 : date.getTime() - System.currentTimeMillis();

        if (left <= 0)
            return new String[] { "00", "MIN", "00", "SEC" };

        if (left >= HOUR_MS)
        {
            long hours = left / HOUR_MS;
            long minutes = (left % HOUR_MS) / MINUTE_MS;
            return new String[] { twoDigits(hours), "HRS", twoDigits(minutes), "MIN" };
        }

        long minutes = left / MINUTE_MS;
        long seconds = (left % MINUTE_MS) / 1000;
        return new String[] { twoDigits(minutes), "MIN", twoDigits(seconds), "SEC" };
    }

    // ---------------------------------------------------------------------------------------
    // events

    /**
     * @return start formatted with startFormat, then separator and end formatted with
     *         endFormat (device time; am/pm markers in lower case). Only the start when there is
     *         no end; "" without a start.
     */
    public static String getEventScheduleTime(Date start, Date end, String startFormat, String endFormat, String separator)
    {
        if (start == null)
            return "";

        String result = formatLowerAmPm(start, startFormat);

        if (end != null)
            result += (separator == null ? "" : separator) + formatLowerAmPm(end, endFormat);

        return result;
    }

    /**
     * @return e.g. "Saturday, March 5, 2024 7:00 PM - 9:00 PM", or both dates in full when the
     *         event ends on another day.
     */
    public static String getEventScheduleTimeStrLong(Date start, Date end)
    {
        if (start == null)
            return "";

        TimeZone tz = TimeZone.getDefault();
        String result = format(start, "EEEE, MMMM d, yyyy h:mm a", tz);

        if (end != null)
        {
            result += " - " + (isSameDay(start, end, tz) ? format(end, "h:mm a", tz)
                : format(end, "EEEE, MMMM d, yyyy h:mm a", tz));
        }

        return result;
    }

    public static boolean isSameDay(long ms1, long ms2, TimeZone tz)
    {
        Calendar c1 = Calendar.getInstance(tz);
        c1.setTimeInMillis(ms1);
        Calendar c2 = Calendar.getInstance(tz);
        c2.setTimeInMillis(ms2);

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
            && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(Date d1, Date d2, TimeZone tz)
    {
        if (d1 == null || d2 == null)
            return false;

        return isSameDay(d1.getTime(), d2.getTime(), tz);
    }

    /**
     * @return the day header of an event list, e.g. "Saturday, March 5" (UTC day, the day the
     *         lists group by).
     */
    public static String getEventDayStr(Date date)
    {
        return date == null ? "" : format(date, "EEEE, MMMM d", TimeZone.getTimeZone("UTC"));
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    private static String format(Date date, String pattern, TimeZone tz)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(tz);
        return sdf.format(date);
    }

    private static String formatLowerAmPm(Date date, String pattern)
    {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.US);
        symbols.setAmPmStrings(new String[] { "am", "pm" });
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, symbols);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    private static String getSectionHeader(Date previous, Date current)
    {
        if (current == null)
            return "";

        if (previous != null)
        {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(previous);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(current);

            if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH))
                return "";
        }

        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(current);
    }

    private static String stripTbd(String time)
    {
        return time == null ? null : time.replace("TBD", "").trim();
    }

    private static String twoDigits(long value)
    {
        return String.format(Locale.US, "%02d", value);
    }

    /** A UTC time string, else a local start time; null when neither. */
    private static Date parseAny(String text)
    {
        Date date = parseUtc(text);
        return date != null ? date : parseLocal(text);
    }

    private static Date parseUtc(String text)
    {
        if (TextUtils.isEmpty(text))
            return null;

        // "Z" and "+hh:mm" zones to the "+hhmm" form SimpleDateFormat reads
        String t = text.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
        return parse(t, UTC_FORMATS, TimeZone.getTimeZone("UTC"));
    }

    private static Date parseLocal(String text)
    {
        if (TextUtils.isEmpty(text))
            return null;

        return parse(text.trim(), LOCAL_FORMATS, TimeZone.getDefault());
    }

    private static Date parse(String text, String[] patterns, TimeZone tz)
    {
        for (String pattern : patterns)
        {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setTimeZone(tz);
            ParsePosition pos = new ParsePosition(0);
            Date date = sdf.parse(text, pos);

            if (date != null && pos.getIndex() == text.length())
                return date;
        }

        return null;
    }
}
