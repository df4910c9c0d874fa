/*
 * Dialog that lists one day's time slots in a three-column grid and reports the chosen start time.
 * Setup comes from newInstance and setters before showing; onCreateView validates and fills
 * defaults in configureVariables, then createTimeSlots builds the SlotItem list, with full-width
 * section headers when cut-offs are enabled. The adapter reports taps back through onSlotPicked,
 * which moves the selection and updates the from/to header either at once or after the header
 * animation ends, through onPostExecute. OK copies the picked hour and minute onto the date and
 * passes them to the ScheduleSelectedListener; cancel calls onCancel; both then dismiss.
 */
package com.github.quatavex.timeslotpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.github.quatavex.timeslotpicker.adapter.TimeSlotPickerAdapter;
import com.github.quatavex.timeslotpicker.model.SlotItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeSlotPickerDialog extends DialogFragment implements TimeSlotPickerListener {

    private View dialogView;
    private TextView selectedDate;
    private TextView selectedTimeFrom;
    private TextView selectedTimeTo;
    private RecyclerView recyclerView;
    private LinearLayout layoutTime;

    private Calendar minTime;
    private Calendar maxTime;
    /**
     * Times at which the afternoon (type 2) and evening (type 3) headers go; slot building sets
     * each to null once inserted and then restores them.
     */
    private Calendar afternoonCutOff = null;
    private Calendar eveningCutOff;

    /**
     * Turned on by either cut-off setter as well as by setCutOffEnabled.
     */
    private boolean isCutOffEnabled = false;

    /**
     * Static, so the latest newInstance call sets the date for every instance.
     */
    private static Date date;
    /**
     * Slot length and the step between slot starts, both in minutes.
     */
    private int duration;
    private int interval = 30;

    private ScheduleSelectedListener listener;
    TimeSlotPickerAdapter slotPickerAdapter;
    /**
     * Slots starting strictly before this time are listed but disabled.
     */
    private Calendar calendarOffset;
    private SlotPickerUtils slotPickerUtils;
    private String headerTimeBeginFormat;
    private String headerTimeEndFormat;
    /**
     * Start of the selected slot; null until a pick, and OK does nothing while it is null.
     */
    private Calendar pickedSlot;

    private List<SlotItem> timeSlots;
    /**
     * List positions of header items, filled only when cut-offs are enabled; getSpanCount reads
     * it.
     */
    private ArrayList<Integer> seperators;

    public static TimeSlotPickerDialog newInstance(Date date, int duration) {
        TimeSlotPickerDialog fragment = new TimeSlotPickerDialog();
        TimeSlotPickerDialog.date = date;
        fragment.duration = duration;
        return fragment;
    }

    public static TimeSlotPickerDialog newInstance(Date date, Calendar min, Calendar max, int duration) {
        TimeSlotPickerDialog fragment = new TimeSlotPickerDialog();
        TimeSlotPickerDialog.date = date;
        fragment.minTime = min;
        fragment.maxTime = max;
        fragment.duration = duration;
        return fragment;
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

    public void setCutOffEnabled(boolean isEnabled) {
        this.isCutOffEnabled = isEnabled;
    }

    public void setAfternoonCutOff(Calendar calendar) {
        isCutOffEnabled = true;
        afternoonCutOff = calendar;
    }

    public void setEveningCutOff(Calendar calendar) {
        isCutOffEnabled = true;
        eveningCutOff = calendar;
    }


    public void setOffset(Calendar calendarOffset) {
        this.calendarOffset = calendarOffset;
    }

    public void setListener(ScheduleSelectedListener listener) {
        this.listener = listener;
    }

    public void setHeaderTimeBeginFormat(String format) {
        this.headerTimeBeginFormat = format;
    }

    public void setHeaderTimeEndFormat(String format) {
        this.headerTimeEndFormat = format;
    }

    /**
     * Passed to the adapter and also chooses between an animated and an immediate header update.
     */
    private boolean isAnimEnabled = false;

    public void setAnimationsEnabled(boolean animEnabled) {
        this.isAnimEnabled = animEnabled;
    }

    private final int HEADER_FRICTION = 20;
    private final int HEADER_TENSION = 400;
    private Runnable runnable;
    private Handler handler;
    private SpringSystem springSystem;
    private Spring spring;
    private SpringConfig config;
    /**
     * Built with the no-argument constructor, which creates the main-looper handler that the
     * header animation posts to.
     */
    private ReboundAnimHelper animHelper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        slotPickerUtils = new SlotPickerUtils(getContext());
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        animHelper = new ReboundAnimHelper();
        // The setup and listener live in fields, so the fragment is kept across a rotation.
        setRetainInstance(true);
        return dialog;
    }


    private void configureVariables() {
        // Only zero is rejected here; a zero interval would keep the slot loop from ever
        // advancing.
        if (duration == 0)
            throw new IllegalArgumentException("duration must be atleast greater than 0");
        if (interval == 0)
            throw new IllegalArgumentException("interval must be atleast greater than 0");

        // Missing bounds default to ones derived from date by SlotPickerUtils.
        if (minTime == null) {
            minTime = SlotPickerUtils.getDefaultMinTime(date);
        }
        if (maxTime == null) {
            maxTime = SlotPickerUtils.getDefaultMaxTime(date);
        }

        // A cut-off left unset falls back to one built by SlotPickerUtils from date with 13, 0 or
        // 15, 0.
        if (isCutOffEnabled && afternoonCutOff == null)
            afternoonCutOff = SlotPickerUtils.getCalendarInstance(date, 13, 0);

        if (isCutOffEnabled && eveningCutOff == null)
            eveningCutOff = SlotPickerUtils.getCalendarInstance(date, 15, 0);

        // Default header formats render a 9:00 start as "9:00" and its end as, for example, "10:00
        // AM".
        if (TextUtils.isEmpty(headerTimeBeginFormat))
            headerTimeBeginFormat = "h:mm";
        if (TextUtils.isEmpty(headerTimeEndFormat))
            headerTimeEndFormat = "h:mm a";
    }

    @Override
    public void onResume() {

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Widens the dialog window to the full screen width and lets its height follow the
        // content.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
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

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.layout_dialog, container);
        initializeViews();
        initializeAdapter();
        return dialogView;
    }

    private void initializeViews() {
        selectedDate = dialogView.findViewById(R.id.selectedDate);
        selectedTimeFrom = dialogView.findViewById(R.id.time_from);
        selectedTimeTo = dialogView.findViewById(R.id.time_to);
        recyclerView = dialogView.findViewById(R.id.recycler_view);
        layoutTime = dialogView.findViewById(R.id.layout_time);
        // Shows the dialog's date as, for example, "Mon, Jan 6".
        selectedDate.setText(new SimpleDateFormat("EEE, MMM d").format(date));

        dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectionComplete();
            }
        });


        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
    }


    private void onSelectionComplete() {
        if (pickedSlot != null) {
            Calendar calendar = SlotPickerUtils.getCalendarInstance(date);
            // Only hour and minute come from the picked slot; the day comes from date.
            calendar.set(Calendar.HOUR_OF_DAY, pickedSlot.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, pickedSlot.get(Calendar.MINUTE));
            listener.onScheduleSelected(calendar);
            dismiss();
        }
    }

    private void initializeAdapter() {

        // Must run first: the adapter and createTimeSlots read duration, interval, the bounds and
        // cut-offs it fills.
        configureVariables();

        slotPickerAdapter = new TimeSlotPickerAdapter(recyclerView, this, duration, isAnimEnabled);
        createTimeSlots();
        // Three columns per row; the span lookup makes each header take a whole row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getSpanCount(position);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // With no item animator, the notifyItemChanged calls on selection redraw without the
        // default change animation.
        recyclerView.setItemAnimator(null);
        slotPickerAdapter.setSlots(timeSlots);
        recyclerView.setAdapter(slotPickerAdapter);
    }

    /**
     * Returns 3 for a header position and 1 for a slot, scanning every header position; without
     * cut-offs every item spans 1.
     */
    private int getSpanCount(int position) {

        if (!isCutOffEnabled) return 1;
        for (int i = 0; i < seperators.size(); i++) {
            if (seperators.get(i) == position) return 3;
        }
        return 1;
    }

    /**
     * A slot is added only if start plus duration ends strictly before maxTime. For example, 9:00
     * to 11:00 with a 60-minute duration and 30-minute interval gives 9:00 and 9:30 only. A copy
     * of minTime is advanced, and the cut-offs are put back, so a rebuilt view gets the same list.
     */
    private void createTimeSlots() {
        timeSlots = new ArrayList<>();
        Calendar minTime = SlotPickerUtils.getCalendarInstance(this.minTime.getTime());
        Calendar afternoon = afternoonCutOff, evening = eveningCutOff;
        boolean isValid = true;
        // The pass whose slot does not fit still checks for a header and advances before the loop
        // ends.
        while (isValid) {
            Calendar candidate = SlotPickerUtils.getCalendarInstance(minTime.getTime());
            candidate.add(Calendar.MINUTE, duration);

            if (candidate.getTime().before(maxTime.getTime())) {
                SlotItem slotItem = new SlotItem(SlotPickerUtils.getCalendarInstance(minTime.getTime()), 0);
                // With an offset of 10:00, a 9:30 slot is disabled and a 10:00 slot is not, since
                // before is strict.
                if (calendarOffset != null && minTime.getTime().before(calendarOffset.getTime()))
                    slotItem.setDisabled(true);
                timeSlots.add(slotItem);
            } else
                isValid = false;

            if (isCutOffEnabled)
                insertCutOffIfNecessary();

            minTime.add(Calendar.MINUTE, interval);
        }
        afternoonCutOff = afternoon;
        eveningCutOff = evening;
        if (isCutOffEnabled) {
            // The list opens with the header of the section that minTime falls in. Later types 2
            // and 3 come from the cut-offs. Every non-zero type position becomes a full-width
            // separator.
            timeSlots.add(0, new SlotItem(null,
                    this.minTime.before(afternoon) ? 1 : this.minTime.before(evening) ? 2 : 3));
            seperators = new ArrayList<>();
            for (int i = 0; i < timeSlots.size(); i++) {
                if (timeSlots.get(i).getType() != 0)
                    seperators.add(i);
            }
        }
    }

    /**
     * Looks at the last item added: if it starts before a pending cut-off and the next start (slot
     * plus interval) reaches it, a header is appended and that cut-off cleared so it appears once.
     * For example, interval 30, slot 12:30 and cut-off 13:00 put the type 2 header right after
     * 12:30. The evening cut-off is only checked when the afternoon one is cleared or the slot is
     * past it. On an empty list the lookup throws and the catch only logs it.
     */
    private void insertCutOffIfNecessary() {
        try {
            Calendar slot = timeSlots.get(timeSlots.size() - 1).getSlot();
            Calendar nextSlot = SlotPickerUtils.getCalendarInstance(slot.getTime());

            if (afternoonCutOff != null && slot.getTimeInMillis() < afternoonCutOff.getTimeInMillis()) {
                nextSlot.add(Calendar.MINUTE, interval);
                if (nextSlot.getTimeInMillis() >= afternoonCutOff.getTimeInMillis()) {
                    timeSlots.add(new SlotItem(null, 2));
                    afternoonCutOff = null;
                }

            } else if (eveningCutOff != null && slot.getTimeInMillis() < eveningCutOff.getTimeInMillis()) {
                nextSlot.add(Calendar.MINUTE, interval);
                if (nextSlot.getTimeInMillis() >= eveningCutOff.getTimeInMillis()) {
                    timeSlots.add(new SlotItem(null, 3));
                    eveningCutOff = null;
                }
            }

        } catch (Exception ex) {
            Log.e("TimeSlotPickerDialog", TextUtils.isEmpty(ex.getMessage()) ? "error" : ex.getMessage());
        }
    }

    @Override
    public void onSlotPicked(int slotIndex) {
        // slotIndex is the adapter position, which counts header items too; taps on disabled slots
        // are ignored.
        SlotItem slotItem = slotPickerAdapter.getItemAt(slotIndex);
        if (slotItem.isDisabled())
            return;

        // Clears and redraws the previous selection before marking the new one, so only one item
        // stays selected.
        if (slotPickerAdapter.getSelectedIndex() != -1) {
            slotPickerAdapter.getItemAt(slotPickerAdapter.getSelectedIndex()).setSelected(false);
            slotPickerAdapter.notifyItemChanged(slotPickerAdapter.getSelectedIndex());
        }
        pickedSlot = slotItem.getSlot();

        slotItem.setSelected(true);
        slotPickerAdapter.setSelectedIndex(slotIndex);
        slotPickerAdapter.notifyItemChanged(slotIndex);

        // When animating, the header text changes only after the slide-out ends, through
        // onPostExecute.
        if (isAnimEnabled) {
            animHelper.getHeaderTranslateXAnimation(layoutTime, slotItem, this).start();
        } else {
            onPostExecute(slotItem);
        }

    }

    @Override
    public void onPostExecute(SlotItem slotItem) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(slotItem.getSlot().getTime());
        selectedTimeFrom.setText(new SimpleDateFormat(headerTimeBeginFormat).format(calendar.getTime()));

        calendar.add(Calendar.MINUTE, duration);
        selectedTimeTo.setText(new SimpleDateFormat(headerTimeEndFormat).format(calendar.getTime()));
    }
}
