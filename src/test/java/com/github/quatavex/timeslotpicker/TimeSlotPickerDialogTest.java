/*
 * Drives the picker dialog in Robolectric and checks what it shows and reports. Each test builds
 * the dialog on one fixed day, shows it through show(), and reads the result back through cell()
 * and cells(). Those helpers scroll the grid so every item gets bound, and they compare texts,
 * text colours and backgrounds. Touches, clicks and rotations go through helpers that idle the
 * main looper, so posted layout, animation and fragment work finish before an assert runs.
 */
package com.github.quatavex.timeslotpicker;

import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The dialog as an app runs it: shown from a FragmentActivity, then touched and clicked through
 * its own views.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSlotPickerDialogTest {

    private static final String TAG = "picker";

    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    /**
     * The dialog window's decor view. show() and recreate() reset it whenever a dialog is shown or
     * rebuilt.
     */
    private View root;
    private RecyclerView grid;
    private final RecordingListener listener = new RecordingListener();

    /** Wednesday, June 10 2026: no clock change falls on it. */
    private final Date date = at(0, 0).getTime();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void opensOnTheDateWithTheWholeDayInThreeColumns() {
        show(TimeSlotPickerDialog.newInstance(date, 30));

        assertEquals("Wed, Jun 10", text(R.id.selectedDate));
        List<String> cells = cells();
        // Default bounds: 00:00 to 00:00 the next day; 23:30 would end on the bound itself.
        assertEquals(47, cells.size());
        assertEquals("12:00-12:30", cells.get(0));
        assertEquals("11:00-11:30", cells.get(46));
        // Cells recycled from the first row lose its extra top spacing.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            assertTrue(grid.getChildAdapterPosition(child) > 2);
            assertEquals(0, ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin);
        }
        View first = cell(0);
        // Cells 0 to 2 share a row, and cell 3 starts the next row in the first column: three
        // columns.
        assertEquals(first.getTop(), cell(2).getTop());
        assertTrue(cell(3).getTop() > first.getTop());
        assertEquals(first.getLeft(), cell(3).getLeft());
    }

    // A start is kept only when it ends strictly before the maximum.
    @Test
    public void rangeAndStepKeepStartsThatEndBeforeTheMaximum() {
        Calendar min = at(9, 0);
        show(TimeSlotPickerDialog.newInstance(date, min, at(10, 30), 30));
        // With 9:00 to 10:30 and 30 minutes, 9:00 and 9:30 stay. 10:00 would end at 10:30, on the
        // maximum itself, so it is dropped.
        assertEquals(Arrays.asList("9:00-9:30", "9:30-10:00"), cells());
        // The app's own Calendar is left as it was given.
        assertEquals(at(9, 0), min);

        // A fresh activity and fragment manager, so the second dialog does not meet the first
        // under the same tag.
        setUp();
        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(date, 15);
        dialog.setMinTime(at(9, 0));
        dialog.setMaxTime(at(11, 0));
        dialog.setInterval(45);
        dialog.setDuration(60);
        show(dialog);
        // A 45-minute step with a 60-minute duration gives 9:00 to 10:00 and 9:45 to 10:45. The
        // next start, 10:30, would end at 11:30, past 11:00.
        assertEquals(Arrays.asList("9:00-10:00", "9:45-10:45"), cells());
    }

    @Test
    public void cutOffsSplitTheDayIntoFullWidthSections() {
        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(date, at(12, 0), at(16, 0), 30);
        dialog.setCutOffEnabled(true);
        show(dialog);

        // Expected headers: Morning before 12:00, Afternoon before 13:00 and Evening before 15:00.
        // 15:30 is absent because it would end on the 16:00 bound.
        assertEquals(Arrays.asList("Morning", "12:00-12:30", "12:30-1:00", "Afternoon",
                "1:00-1:30", "1:30-2:00", "2:00-2:30", "2:30-3:00", "Evening", "3:00-3:30"), cells());
        // A header spans the grid's full inner width. The slot after it, at index 4, starts a new
        // row in the first column.
        assertEquals(grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight(), cell(3).getWidth());
        assertEquals(cell(1).getLeft(), cell(4).getLeft());
    }

    // Each header goes in once, where the next start reaches its cut-off.
    @Test
    public void headersLandWhereTheNextStartReachesEachCutOff() {
        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(date, at(11, 0), at(17, 0), 30);
        dialog.setInterval(60);
        dialog.setAfternoonCutOff(at(12, 0));
        show(dialog);

        // A cut-off on a start puts its header before that start. Evening falls back to 15:00.
        List<String> sections = Arrays.asList("Morning", "11:00-11:30", "Afternoon", "12:00-12:30",
                "1:00-1:30", "2:00-2:30", "Evening", "3:00-3:30", "4:00-4:30");
        assertEquals(sections, cells());
        // A rotation rebuilds the grid from the same setup.
        recreate();
        assertEquals(sections, cells());
    }

    // A start before the offset is greyed and picks nothing.
    @Test
    public void startsBeforeTheOffsetAreDisabledAndPickNothing() {
        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(date, at(9, 0), at(11, 0), 30);
        dialog.setOffset(at(9, 30));
        dialog.setListener(listener);
        show(dialog);

        // 9:00 lies before the 9:30 offset. 9:30 itself stays selectable, so a start equal to the
        // offset is not disabled.
        assertStyle(cell(0), R.style.SPSlotItemText_Disabled, R.drawable.drawable_slot_item_disabled);
        assertStyle(cell(1), R.style.SPSlotItemText_Selectable, R.drawable.drawable_slot_item_selectable);

        tap(cell(0));
        assertStyle(cell(0), R.style.SPSlotItemText_Disabled, R.drawable.drawable_slot_item_disabled);
        assertEquals("", text(R.id.time_from));
        click(R.id.btn_ok);
        assertNull(listener.selected);
        // OK does not close the dialog when only a disabled cell was tapped.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TAG));
    }

    @Test
    public void tapSelectsTheCellAndShowsItsTimesInTheHeaderFormats() {
        // No interval is set, so starts still step by 30 minutes while each slot lasts 45: cell 1
        // runs from 13:30 to 14:15.
        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(date, at(13, 0), at(15, 0), 45);
        dialog.setHeaderTimeBeginFormat("HH:mm");
        dialog.setHeaderTimeEndFormat("HH.mm");
        show(dialog);

        tap(cell(1));

        assertStyle(cell(1), R.style.SPSlotItemText_Selected, R.drawable.drawable_slot_item_selected);
        assertEquals("13:30", text(R.id.time_from));
        assertEquals("14.15", text(R.id.time_to));
    }

    // One selection at a time, and the header's default formats.
    @Test
    public void secondPickClearsTheFirstAndHeaderDefaultsToTwelveHourFormats() {
        show(TimeSlotPickerDialog.newInstance(date, at(9, 0), at(11, 0), 30));

        tap(cell(0));
        tap(cell(2));

        assertStyle(cell(0), R.style.SPSlotItemText_Selectable, R.drawable.drawable_slot_item_selectable);
        assertStyle(cell(2), R.style.SPSlotItemText_Selected, R.drawable.drawable_slot_item_selected);
        assertEquals("10:00", text(R.id.time_from));
        // By default the begin time shows no AM/PM marker and the end time does.
        assertEquals("10:30 AM", text(R.id.time_to));
    }

    @Test
    public void okHandsThePickedTimeOnTheDialogDateAndCloses() {
        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(date, at(9, 0), at(11, 0), 30);
        dialog.setListener(listener);
        show(dialog);

        tap(cell(1));
        click(R.id.btn_ok);

        Calendar expected = at(9, 30);
        // Compared field by field, so only the day and the time of day are pinned, not seconds,
        // time zone or other Calendar state.
        assertEquals(expected.get(Calendar.YEAR), listener.selected.get(Calendar.YEAR));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), listener.selected.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, listener.selected.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, listener.selected.get(Calendar.MINUTE));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TAG));
    }

    // OK with nothing picked does nothing.
    @Test
    public void okWithNothingPickedKeepsTheDialogOpen() {
        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(date, 30);
        dialog.setListener(listener);
        show(dialog);

        click(R.id.btn_ok);

        assertNull(listener.selected);
        assertEquals(0, listener.cancels);
        // assertSame checks that it is still this very instance, not a rebuilt one.
        assertSame(dialog, activity.getSupportFragmentManager().findFragmentByTag(TAG));
    }

    @Test
    public void cancelTellsTheListenerAndCloses() {
        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(date, 30);
        dialog.setListener(listener);
        show(dialog);
        // The dialog that the rotation brings back still has its setup and listener.
        recreate();

        click(R.id.btn_cancel);

        assertEquals(1, listener.cancels);
        assertNull(listener.selected);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TAG));
    }

    @Test
    public void animationsSlideRowsInScaleThePressedCellAndSlideTheHeader() {
        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(date, at(9, 0), at(11, 0), 30);
        dialog.setAnimationsEnabled(true);
        show(dialog);

        View cell = cell(1);
        // Before the looper runs, the row is invisible and pushed down. Two seconds of idling lets
        // the entry animation finish.
        assertEquals(0f, cell.getAlpha(), 0f);
        assertTrue(cell.getTranslationY() > 0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1f, cell.getAlpha(), 0f);
        assertEquals(0f, cell.getTranslationY(), 1f);

        touch(cell, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Holding the press for 300 ms shrinks the cell below 90%.
        assertTrue(cell.getScaleX() < 0.9f);

        touch(cell, MotionEvent.ACTION_UP);
        // The header's text changes only once its time row has slid out.
        assertEquals("", text(R.id.time_from));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Once released and idled, the cell is back at full size, selected, and the time row has
        // slid back into place with the new texts.
        assertEquals(1f, cell(1).getScaleX(), 0.01f);
        assertEquals("9:30", text(R.id.time_from));
        assertEquals("10:00 AM", text(R.id.time_to));
        assertEquals(0f, root.findViewById(R.id.layout_time).getTranslationX(), 1f);
        assertStyle(cell(1), R.style.SPSlotItemText_Selected, R.drawable.drawable_slot_item_selected);

    }

    // A zero duration or interval is refused when the view is built.
    @Test
    public void zeroDurationOrIntervalIsRefused() {
        assertRefused(TimeSlotPickerDialog.newInstance(date, 0));

        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(date, 30);
        dialog.setInterval(0);
        // A fresh activity keeps the second attempt away from whatever the failed first show left
        // in the fragment manager.
        setUp();
        assertRefused(dialog);
    }

    private void assertRefused(TimeSlotPickerDialog dialog) {
        try {
            show(dialog);
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    private static Calendar at(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included. Two calls with the same
        // arguments are therefore equal, which the untouched-min check relies on.
        calendar.clear();
        calendar.set(2026, Calendar.JUNE, 10, hourOfDay, minute);
        return calendar;
    }

    private void show(TimeSlotPickerDialog dialog) {
        FragmentManager manager = activity.getSupportFragmentManager();
        dialog.show(manager, TAG);
        // Runs the transaction that show() committed now, and the idle runs posted work, so
        // getDialog() is set before root is read.
        manager.executePendingTransactions();
        ShadowLooper.idleMainLooper();
        root = dialog.getDialog().getWindow().getDecorView();
        grid = root.findViewById(R.id.recycler_view);
    }

    /** The system rebuilds the activity, as on a rotation, and with it the open dialog. */
    private void recreate() {
        // The old activity is destroyed. The fragment manager rebuilds the dialog under the same
        // tag, so root and grid must point at the new views.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        TimeSlotPickerDialog dialog =
                (TimeSlotPickerDialog) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        root = dialog.getDialog().getWindow().getDecorView();
        grid = root.findViewById(R.id.recycler_view);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The bound view at an adapter position, scrolled into place. */
    private View cell(int position) {
        // Scrolling and then idling lays the position out; findViewHolderForAdapterPosition would
        // return null for an item that is not laid out.
        grid.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each item as shown: a header's title, or a slot's "from-to". */
    private List<String> cells() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View view = cell(i);
            TextView from = view.findViewById(R.id.time_from);
            // Headers have no time_from child, so the whole view is read as one TextView. Calling
            // this ends with the grid scrolled to the last item.
            shown.add(from == null ? ((TextView) view).getText().toString()
                    : from.getText() + "-" + ((TextView) view.findViewById(R.id.time_to)).getText());
        }
        return shown;
    }

    private void assertStyle(View cell, int style, int background) {
        // Reads the text colour that the style defines, to compare with what both time texts show.
        TypedArray appearance = activity.obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        int color = appearance.getColor(0, 0);
        appearance.recycle();
        assertEquals(color, ((TextView) cell.findViewById(R.id.time_from)).getCurrentTextColor());
        assertEquals(color, ((TextView) cell.findViewById(R.id.time_to)).getCurrentTextColor());
        // Each getDrawable call makes a new Drawable. Views using the same resource share its
        // ConstantState, so identity of that state shows which background is set.
        assertSame(activity.getResources().getDrawable(background).getConstantState(),
                cell.getBackground().getConstantState());
    }

    private void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, at (1, 1) inside the view.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        // Idling lets the click and selection work that the touch posted run before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        // A dismiss commits a transaction; running it now makes findFragmentByTag reflect the
        // close.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Keeps the last Calendar passed to onScheduleSelected and counts cancels. The tests keep the
     * same instance across a rotation.
     */
    private static class RecordingListener implements ScheduleSelectedListener {
        Calendar selected;
        int cancels;

        @Override
        public void onScheduleSelected(Calendar dateTime) {
            selected = dateTime;
        }

        @Override
        public void onCancel() {
            cancels++;
        }
    }
}
