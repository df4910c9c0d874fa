/*
 * Shows a dialog that lists bookable time slots for one day in a three-column grid and reports the
 * chosen start time to a listener. Callers build it with newInstance and adjust it with setters.
 * onCreateView then runs configureVariables to fill in defaults and createTimeSlots to build a
 * list of slot and header items, and hands that list to the adapter. Each slot row calls
 * onSlotPicked, which moves the selection and updates the from/to texts at the top. The OK
 * button's onSelectionComplete merges the picked hour and minute into the day and passes the
 * result to the listener.
 */
package com.github.quatavex.timeslotpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.quatavex.timeslotpicker.adapter.TimeSlotPickerAdapter;
import com.github.quatavex.timeslotpicker.model.SlotItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeSlotPickerDialog extends DialogFragment implements TimeSlotPickerListener {


    private int duration;
    private Calendar minTime;
    private Calendar maxTime;
    TimeSlotPickerAdapter slotPickerAdapter;
    /**
     * Starts of the afternoon and evening sections. createTimeSlots sets each to null while it
     * inserts headers, then restores both.
     */
    private Calendar afternoonCutOff = null;
    private Calendar eveningCutOff;
    private List<SlotItem> timeSlots;
    /**
     * Minutes between slot starts; defaults to 30 and must not be zero.
     */
    private int interval = 30;
    /**
     * Slots that start before this moment are still listed but shown disabled.
     */
    private Calendar calendarOffset;
    private static Date date;
    /**
     * Calendar of the currently selected slot, taken from its SlotItem. It is null until a slot is
     * picked, and OK does nothing while it is null.
     */
    private Calendar pickedSlot;
    private View dialogView;
    private ScheduleSelectedListener listener;
    private RecyclerView recyclerView;
    private TextView selectedDate, selectedTimeFrom, selectedTimeTo;
    private SlotPickerUtils slotPickerUtils;
    /**
     * Adapter positions of the header rows, filled only when cut-offs are enabled. getSpanCount
     * makes these rows span all three columns.
     */
    private ArrayList<Integer> seperators;
    /**
     * Turns on the morning, afternoon and evening headers; either cut-off setter also switches it
     * on.
     */
    private boolean isCutOffEnabled = false;
    private String headerTimeBeginFormat;
    private String headerTimeEndFormat;

    public static TimeSlotPickerDialog newInstance(Date date, int duration) {
        TimeSlotPickerDialog dialog = new TimeSlotPickerDialog();
        dialog.date = date;
        dialog.duration = duration;
        return dialog;
    }

    public static TimeSlotPickerDialog newInstance(Date date, Calendar minTime, Calendar maxTime, int duration) {
        TimeSlotPickerDialog dialog = new TimeSlotPickerDialog();
        dialog.date = date;
        dialog.minTime = minTime;
        dialog.maxTime = maxTime;
        dialog.duration = duration;
        return dialog;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMinTime(Calendar minTime) {
        this.minTime = minTime;
    }

    public void setMaxTime(Calendar maxTime) {
        this.maxTime = maxTime;
    }

    public void setCutOffEnabled(boolean cutOffEnabled) {
        this.isCutOffEnabled = cutOffEnabled;

    }

    /**
     * Setting either cut-off enables headers. A cut-off left unset then gets its default in
     * configureVariables.
     */
    public void setAfternoonCutOff(Calendar afternoonCutOff) {
        isCutOffEnabled = true;
        this.afternoonCutOff = afternoonCutOff;
    }

    public void setEveningCutOff(Calendar eveningCutOff) {
        isCutOffEnabled = true;
        this.eveningCutOff = eveningCutOff;
    }

    public void setOffset(Calendar calendarOffset) {
        this.calendarOffset = calendarOffset;
    }

    public void setListener(ScheduleSelectedListener listener) {
        this.listener = listener;
    }

    public void setHeaderTimeBeginFormat(String headerTimeBeginFormat) {
        this.headerTimeBeginFormat = headerTimeBeginFormat;
    }

    public void setHeaderTimeEndFormat(String headerTimeEndFormat) {
        this.headerTimeEndFormat = headerTimeEndFormat;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        slotPickerUtils = new SlotPickerUtils(getContext());
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The setup and listener live in fields, so the fragment is kept across a rotation.
        setRetainInstance(true);
        return dialog;
    }

    /**
     * Fills unset options with defaults just before the slots are built. A zero duration or
     * interval is rejected, because with a zero interval the slot loop would never advance.
     * Enabled cut-offs default to 13:00 and 15:00 on the chosen day. The start format defaults to
     * "h:mm" and the end format to "h:mm a".
     */
    private void configureVariables() {

        if (duration == 0)
            throw new IllegalArgumentException("duration must be atleast greater than 0");

        if (interval == 0)
            throw new IllegalArgumentException("interval must be atleast greater than 0");

        if (minTime == null)
            minTime = SlotPickerUtils.getDefaultMinTime(date);

        if (maxTime == null)
            maxTime = SlotPickerUtils.getDefaultMaxTime(date);

        if (isCutOffEnabled && afternoonCutOff == null)
            afternoonCutOff = SlotPickerUtils.getCalendarInstance(date, 13, 0);

        if (isCutOffEnabled && eveningCutOff == null)
            eveningCutOff = SlotPickerUtils.getCalendarInstance(date, 15, 0);

        if (TextUtils.isEmpty(headerTimeBeginFormat))
            headerTimeBeginFormat = "h:mm";

        if (TextUtils.isEmpty(headerTimeEndFormat))
            headerTimeEndFormat = "h:mm a";

    }

    @Override
    public void onResume() {

        // Widens the dialog window to the full screen width, with its height fitted to the
        // content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The kept dialog is only hidden here. Its dismiss message would otherwise remove the
        // fragment once the rotated activity has shown it again.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        dialogView = inflater.inflate(R.layout.layout_dialog, container);
        initializeViews();

        initializeAdapter();
        return dialogView;

    }

    /**
     * Binds the top views, shows the chosen day as weekday, month and day, and wires OK to
     * onSelectionComplete and Cancel to dismiss.
     */
    private void initializeViews() {

        selectedDate = dialogView.findViewById(R.id.selectedDate);
        selectedTimeFrom = dialogView.findViewById(R.id.time_from);
        selectedTimeTo = dialogView.findViewById(R.id.time_to);
        recyclerView = dialogView.findViewById(R.id.recycler_view);

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d");
        selectedDate.setText(dateFormat.format(date));

        dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectionComplete();
            }
        });

        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Builds the result from the chosen day with the picked slot's hour and minute, so a 14:30
     * slot gives 14:30 on that day, then closes the dialog. Without a pick, OK does nothing.
     */
    private void onSelectionComplete() {

        if (pickedSlot != null) {
            Calendar selected = SlotPickerUtils.getCalendarInstance(date);
            selected.set(Calendar.HOUR_OF_DAY, pickedSlot.get(Calendar.HOUR_OF_DAY));
            selected.set(Calendar.MINUTE,pickedSlot.get(Calendar.MINUTE));
            listener.onScheduleSelected(selected);
            dismiss();
        }

    }

    /**
     * configureVariables must run first: the adapter takes the duration, and createTimeSlots reads
     * minTime, maxTime and the cut-offs. The adapter gets its slots before it is attached to the
     * RecyclerView, so no change notice is needed.
     */
    private void initializeAdapter() {
        configureVariables();
        slotPickerAdapter = new TimeSlotPickerAdapter(this, duration);
        createTimeSlots();

        // Three columns: a slot takes one cell and a header row takes all three.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getSpanCount(position);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // With no item animator, the two rows redrawn on each pick change update without
        // animation.
        recyclerView.setItemAnimator(null);
        slotPickerAdapter.setSlots(timeSlots);
        recyclerView.setAdapter(slotPickerAdapter);

    }

    /**
     * Returns 3 for a header position and 1 otherwise. seperators is built only when cut-offs are
     * enabled, which the first check guards. Example: with headers at positions 0 and 9, position
     * 9 gets 3 and position 4 gets 1.
     */
    private int getSpanCount(int position) {
        if (!isCutOffEnabled)
            return 1;
        for (int i = 0; i < seperators.size(); i++) {
            if (seperators.get(i) == position) {
                return 3;
            }
        }
        return 1;
    }


    /**
     * Walks from minTime in steps of interval and keeps a start only if start + duration ends
     * strictly before maxTime. Example: min 9:00, max 10:30, duration 30, interval 30 gives 9:00
     * and 9:30. 10:00 would end at 10:30, which is not before max, so the loop stops. A copy of
     * minTime is advanced, and the cut-offs are put back, so a rebuilt view gets the same list.
     */
    private void createTimeSlots() {

        this.timeSlots = new ArrayList<>();
        // The loop advances this copy, so the field keeps its start time.
        Calendar minTime = SlotPickerUtils.getCalendarInstance(this.minTime.getTime());
        // insertCutOffIfNecessary sets each cut-off to null once its header is added; these saved
        // values restore both after the loop.
        Calendar afternoon = afternoonCutOff, evening = eveningCutOff;

        boolean isValid = true;
        while (isValid) {

            Calendar endRange = SlotPickerUtils.getCalendarInstance(minTime.getTime());
            endRange.add(Calendar.MINUTE, duration);

            if (endRange.getTime().before(maxTime.getTime())) {

                Calendar c = SlotPickerUtils.getCalendarInstance(minTime.getTime());
                SlotItem slotItem = new SlotItem(c, 0);
                // A slot that starts before the offset stays in the list but cannot be picked.
                // Example: an offset of 10:15 disables 9:00 through 10:00 and leaves 10:30
                // enabled.
                if (calendarOffset != null && minTime.getTime().before(calendarOffset.getTime())) slotItem.setDisabled(true);
                timeSlots.add(slotItem);

            } else {
                isValid = false;
            }

            // Checked after every step, so a header lands right after the last slot before its
            // cut-off.
            if (isCutOffEnabled) {
                insertCutOffIfNecessary();
            }

            minTime.add(Calendar.MINUTE, interval);
        }
        afternoonCutOff = afternoon;
        eveningCutOff = evening;

        // Example: with cut-offs at 13:00 and 15:00, a minTime of 9:00 puts a morning header (1)
        // at index 0, and a minTime of 14:00 puts an afternoon header (2) there.
        if (isCutOffEnabled)
        {
            // The header of the section that minTime falls in goes first. Then every non-slot
            // index is recorded so those rows span the full width.
            timeSlots.add(0, new SlotItem(null,
                    this.minTime.before(afternoon) ? 1 : this.minTime.before(evening) ? 2 : 3));
            seperators = new ArrayList<>();
            for (int i = 0; i < timeSlots.size(); i++) {
                if (timeSlots.get(i).getType() != 0) {
                    seperators.add(i);
                }
            }
        }
        // header types: 1 - morning, 2 - afternoon, 3 - evening
    }

    /**
     * Appends a header after the last list item when the next step would reach a cut-off. Example:
     * interval 30, afternoon 13:00, last slot 12:30. Since 12:30 + 30 = 13:00 is not before 13:00,
     * the afternoon header (type 2) is added, and afternoonCutOff is set to null so it is added
     * only once. The evening cut-off is tested only when the afternoon test fails. Any exception,
     * such as get(-1) on an empty list, is logged and the list is left unchanged.
     */
    private void insertCutOffIfNecessary() {
        try {
            Calendar lastSlot = timeSlots.get(timeSlots.size() - 1).getSlot();
            Calendar tmpCal = SlotPickerUtils.getCalendarInstance(lastSlot.getTime());
            if (afternoonCutOff != null && lastSlot.getTimeInMillis() < afternoonCutOff.getTimeInMillis()) {
                tmpCal.add(Calendar.MINUTE, interval);
                if (tmpCal.getTimeInMillis() >= afternoonCutOff.getTimeInMillis()) {
                    timeSlots.add(new SlotItem(null, 2));
                    afternoonCutOff = null;
                }

            } else if (eveningCutOff != null && lastSlot.getTimeInMillis() < eveningCutOff.getTimeInMillis()) {
                tmpCal.add(Calendar.MINUTE, interval);
                if (tmpCal.getTimeInMillis() >= eveningCutOff.getTimeInMillis()) {
                    timeSlots.add(new SlotItem(null, 3));
                    eveningCutOff = null;
                }
            }

        } catch (Exception ex) {
            Log.e("TimeSlotPickerDialog", TextUtils.isEmpty(ex.getMessage()) ? "error" : ex.getMessage());
        }
    }

    /**
     * Called by a slot row with its adapter position. A disabled slot is ignored. Otherwise the
     * old selection is cleared and redrawn, the top shows the start time and start plus duration
     * in the two header formats, and the new slot is marked and redrawn. Example: a 9:30 slot with
     * duration 45 shows "9:30" and "10:15 AM" under the default formats.
     */
    @Override
    public void onSlotPicked(int position) {
        SlotItem slot = slotPickerAdapter.getItemAt(position);

        if (slot.isDisabled())
            return;

        //An item has already been selected, lets unselect it.
        if (slotPickerAdapter.getSelectedIndex() != -1) {
            SlotItem slotToUndo = slotPickerAdapter.getItemAt(slotPickerAdapter.getSelectedIndex());
            slotToUndo.setSelected(false);
            slotPickerAdapter.notifyItemChanged(slotPickerAdapter.getSelectedIndex());
        }

        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.setTime(slot.getSlot().getTime());
        // Holds the item's own calendar; onSelectionComplete reads only its hour and minute.
        pickedSlot = slot.getSlot();
        SimpleDateFormat dateFormat = new SimpleDateFormat(headerTimeBeginFormat);
        selectedTimeFrom.setText(dateFormat.format(tmpCalendar.getTime()));

        tmpCalendar.add(Calendar.MINUTE, duration);
        dateFormat = new SimpleDateFormat(headerTimeEndFormat);
        selectedTimeTo.setText(dateFormat.format(tmpCalendar.getTime()));
        slot.setSelected(true);
        slotPickerAdapter.setSelectedIndex(position);
        slotPickerAdapter.notifyItemChanged(position);
    }


}
