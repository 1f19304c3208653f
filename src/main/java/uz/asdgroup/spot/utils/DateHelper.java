/*
 * Formats and inspects one timestamp held by a shared singleton. getInstance stores the date
 * string and returns the instance, and each getter then parses that string again with the pattern
 * yyyy-MM-dd'T'HH:mm:ssZ in a Russian locale. The singleton has only one date field, so a
 * getInstance call made elsewhere between storing and reading replaces the value later getters
 * see. A parse failure gives null text, 0 or false, depending on the getter.
 */
package uz.asdgroup.spot.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import uz.asdgroup.spot.R;

public class DateHelper {

    /**
     * The timestamp every getter parses; replaced by each getInstance or setDate call.
     */
    private String date;
    private static volatile DateHelper instance;

    /**
     * Parses the stored form, then reformats it with the given pattern, e.g. "d" gives "5" for a
     * date on the fifth of a month; returns null when parsing fails.
     */
    private String formatDate(String date, String format)
    {
        String result = null;

        try {

            java.util.Date result_date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", new Locale("ru")).parse(date);
            result = new SimpleDateFormat(format, new Locale("ru")).format(result_date);

        } catch (Exception ex) {

            ex.fillInStackTrace();

        }

        return result;
    }

    /**
     * Current time as whole seconds since the epoch, with the milliseconds truncated.
     */
    public static long getCurrentTimeInSeconds() {
        Date calendar = Calendar.getInstance().getTime();
        return TimeUnit.MILLISECONDS.toSeconds(calendar.getTime());
    }

    /**
     * Double-checked locking on the volatile field creates the instance only once; the date is set
     * on every call, the first included.
     */
    public static DateHelper getInstance(String date)
    {
        DateHelper localInstance = instance;

        if (localInstance == null) {

            synchronized (DateHelper.class) {

                localInstance = instance;

                if (localInstance == null) {
                    instance = localInstance = new DateHelper();
                }
            }

        }

        return localInstance.setDate(date);
    }

    /**
     * Formats a millisecond epoch value in UTC, apart from the stored date and the device time
     * zone.
     */
    public String getDateFormat(long milliseconds, String dateFormat)
    {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTimeInMillis(milliseconds);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, new Locale("ru"));
        format.setTimeZone(tz);
        return format.format(calendar.getTime());
    }

    public String getDay()
    {
        return formatDate(date, "d");
    }

    public String getFormatDateTime(Context context)
    {
        if (context == null) {
            return "";
        }
        String[] months = context.getResources().getStringArray(R.array.month_short);
        // getMonth is 1-based, hence the -1 into the month name array; when the stored date does
        // not parse, getMonth passes null to Integer.parseInt and a NumberFormatException follows.
        return String.format("%s %s", getDay(), months[getMonth() - 1]);
    }

    public String getFormatLong(Context context)
    {

        if (context == null) {
            return "";
        }
        String[] months = context.getResources().getStringArray(R.array.month_full);
        // Yields the time, then the day, the full month name and the year.
        return String.format("%s, %s %s %s", getTime(), getDay(), months[getMonth() - 1], getYear());

    }

    public String getFormatTime(Context context)
    {

        if (context == null) {
            return "";
        }
        // Returns only the time; the context is just checked for null.
        return String.format("%s", getTime());
    }

    public int getMonth()
    {

        return Integer.parseInt(formatDate(date, "M"));

    }

    public String getOffer()
    {
        return String.format("%s", formatDate(date, "dd-MM-yyyy HH:mm"));
    }

    public String getTime()
    {
        return formatDate(date, "HH:mm");
    }

    /**
     * Epoch milliseconds of the stored date, or 0 when it fails to parse.
     */
    public long getTimeLong()
    {
        java.util.Date val = null;

        try {

            val = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", new Locale("ru")).parse(date);

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

        return val != null ? val.getTime() : 0;
    }

    public String getYear()
    {
        return formatDate(date,"yyyy");
    }

    /**
     * True when the date falls on the current calendar day in the device time zone.
     */
    public boolean isToday()
    {
        Boolean isToday = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", new Locale("ru"));
        java.util.Date val = null;

        try {

            val = format.parse(date);

        } catch (ParseException e) {

            e.printStackTrace();

        }

        // Year and day of year are compared in the device's default zone, so the same instant may
        // or may not count as today depending on the zone; a date that fails to parse gives false.
        if (val != null) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(val);

            Calendar today = Calendar.getInstance();

            if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
            return false;

        }

        return isToday;
    }

    /**
     * Returns this, so a setDate call can be chained straight into a getter.
     */
    public DateHelper setDate(String date)
    {
        this.date = date;
        return this;
    }
}
