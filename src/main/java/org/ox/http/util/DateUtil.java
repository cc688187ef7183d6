package org.ox.http.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String format(long millis, String pattern) {
        // A new formatter for each call, since SimpleDateFormat is not thread-safe; Locale.US
        // keeps digits and names the same on every device.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * The date moved by the given number of days, back when negative.
     */
    public static Date shiftDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
