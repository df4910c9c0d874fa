package com.github.quatavex.timeslotpicker;

import java.util.Calendar;

/**
 * After either callback fires, the dialog is dismissed.
 */
public interface ScheduleSelectedListener {

    /**
     * Invoked when a schedule is successfully made on the given date.
     *
     * @param dateTime The selected dates and time as {@link Calendar}.
     */
    void onScheduleSelected(Calendar dateTime);

    /**
     * Called when the cancel button is clicked
     */
    void onCancel();
}
