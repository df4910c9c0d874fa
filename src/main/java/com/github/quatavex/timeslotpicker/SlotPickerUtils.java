/*
 * Builds Calendars pinned to a day and a time of day for the dialog's slot range, and turns dp
 * into pixels with the context's screen density. When the app gives no bounds, the range covers
 * one whole day: from 00:00 on the given day up to 00:00 on the next.
 */
package com.github.quatavex.timeslotpicker;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar helpers for the dialog, and dp to pixel conversion for the grid.
 */
public class SlotPickerUtils {

    /**
     * Only dpToPx reads it; the static helpers need no instance.
     */
    private Context context;

    public SlotPickerUtils(Context context) {
        this.context = context;
    }

    /**
     * Scales by the display density and rounds to the nearest pixel: 10 dp at density 1.5 gives 15
     * px, and 3 dp gives 4.5, which rounds to 5.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A new Calendar at the same instant as date.
     */
    public static Calendar getCalendarInstance(Date date) {
        // Calendar.getInstance uses the default time zone, so the day the fields describe depends
        // on that zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The day of date at hourOfDay:minute, with seconds and milliseconds zero.
     */
    public static Calendar getCalendarInstance(Date date, int hourOfDay, int minute) {
        Calendar calendar = getCalendarInstance(date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The first start when the app sets none: 00:00 on the day of date.
     */
    public static Calendar getDefaultMinTime(Date date) {
        return getCalendarInstance(date, 0, 0);
    }

    /**
     * The bound when the app sets none: 00:00 on the day after date.
     */
    public static Calendar getDefaultMaxTime(Date date) {
        Calendar calendar = getDefaultMinTime(date);
        // Adding to DAY_OF_MONTH carries into the next month or year, so the last day of a month
        // moves to the first of the next.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }
}
