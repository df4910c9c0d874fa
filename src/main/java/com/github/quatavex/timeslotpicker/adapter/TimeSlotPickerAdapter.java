/*
 * Feeds a RecyclerView from a flat list of SlotItem entries. Type 0 is a time slot row and any
 * other type is a section heading. setSlots or updateSet copy the caller's list into the adapter's
 * own list. getItemViewType passes each item's type to onCreateViewHolder, which builds either a
 * slot holder wired to the dialog and the rebound helper, or a heading holder. onBindViewHolder
 * then fills each row: start and end times, a selected, disabled or selectable look, spacing for
 * the top positions, and the heading label. When animation is on, the same helper also sees every
 * slot row creation and every bind.
 */
package com.github.quatavex.timeslotpicker.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.quatavex.timeslotpicker.R;
import com.github.quatavex.timeslotpicker.ReboundAnimHelper;
import com.github.quatavex.timeslotpicker.SlotPickerUtils;
import com.github.quatavex.timeslotpicker.TimeSlotPickerDialog;
import com.github.quatavex.timeslotpicker.model.SlotItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ALL")
public class TimeSlotPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The adapter owns this list; setSlots and updateSet refill it in place and never reassign it.
     */
    private List<SlotItem> timeSlots;
    /**
     * Slot length in minutes, added to each slot's start to get the end time shown.
     */
    private final int duration;
    int selectedIndex;
    private SlotPickerUtils slotPickerUtils;
    private TimeSlotPickerDialog dialog;
    /**
     * Set to true by setSlots when the first item is a heading, which turns off the extra top
     * spacing for the first positions.
     */
    boolean hasDividers = false;
    private RecyclerView recyclerView;
    private boolean isAnimEnabled;
    private ReboundAnimHelper reboundAnimHelper;

    public TimeSlotPickerAdapter(RecyclerView recyclerView, TimeSlotPickerDialog dialog, int duration, boolean isAnimEnabled) {
        this.duration = duration;
        this.dialog = dialog;
        this.isAnimEnabled = isAnimEnabled;
        slotPickerUtils = new SlotPickerUtils(dialog.getContext());
        timeSlots = new ArrayList<>();
        selectedIndex = -1;
        this.recyclerView = recyclerView;
        // One helper instance is handed to every slot holder and to the create and bind hooks
        // below.
        reboundAnimHelper = new ReboundAnimHelper(this.recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the slot layout; any other value, including the heading types 1 to 3, gets
        // the heading layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slot_item, parent, false);

            TimeSlotViewHolder holder = new TimeSlotViewHolder(view);
            holder.setDialog(dialog);
            // The holder needs the dialog and helper before its first touch, since onTouch uses
            // both.
            holder.initialize(reboundAnimHelper, isAnimEnabled);
            if (isAnimEnabled) {
                reboundAnimHelper.onCreateViewHolder(view);
            }
            return holder;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeslot_header, parent, false);
        return new HeadingViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        Resources res = viewholder.itemView.getContext().getResources();
        SlotItem timeSlot = timeSlots.get(position);
        if (viewholder instanceof TimeSlotViewHolder) {
            TimeSlotViewHolder holder = (TimeSlotViewHolder) viewholder;
            Date from = timeSlot.getSlot().getTime();
            Calendar calTo = Calendar.getInstance();
            calTo.setTime(from);
            // The end time is the start plus duration, so a 9:30 start with duration 45 shows
            // 10:15.
            calTo.add(Calendar.MINUTE, duration);
            // The h:mm pattern is 12-hour with no AM/PM marker, so 13:05 shows as 1:05.
            holder.timeFrom.setText(new SimpleDateFormat("h:mm").format(from));
            holder.timeTo.setText(new SimpleDateFormat("h:mm").format(calTo.getTime()));
            // Selected is checked first, so a slot that is both selected and disabled gets the
            // selected look.
            if (timeSlot.isSelected()) {
                holder.timeFrom.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selected);
                holder.timeTo.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selected);
                holder.itemView.setBackground(viewholder.itemView.getResources().getDrawable(R.drawable.drawable_slot_item_selected));
                holder.dash.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selected);
            } else if (timeSlot.isDisabled()) {
                holder.timeFrom.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Disabled);
                holder.timeTo.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Disabled);
                holder.itemView.setBackground(viewholder.itemView.getResources().getDrawable(R.drawable.drawable_slot_item_disabled));
                holder.dash.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Disabled);
            } else {
                holder.timeFrom.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selectable);
                holder.timeTo.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selectable);

                holder.itemView.setBackground(viewholder.itemView.getResources().getDrawable(R.drawable.drawable_slot_item_selectable));
                holder.dash.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selectable);
            }


            // Items in the first rows get extra top spacing when there are no section headers
            if (position <= 2 && !hasDividers) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                if (params != null) {
                    int dpMargin = slotPickerUtils.dpToPx(10);
                    // Sets left 0, top 20dp, and right and bottom 10dp, each converted to pixels
                    // for this device.
                    params.setMargins(0, slotPickerUtils.dpToPx(20), dpMargin, dpMargin);
                }
            } else if (holder.itemView.getLayoutParams() != null) {
                // A view recycled from the first row gets the layout's top margin back.
                ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;
            }
        } else if (viewholder instanceof HeadingViewHolder) {
            HeadingViewHolder holder = (HeadingViewHolder) viewholder;
            // Types 1, 2 and 3 map to the morning, afternoon and evening labels; other heading
            // types leave the title text unchanged.
            if (timeSlot.getType() == 1) {
                holder.title.setText(res.getString(R.string.morning_text));
            } else if (timeSlot.getType() == 2) {
                holder.title.setText(res.getString(R.string.afternoon_text));

            } else if (timeSlot.getType() == 3) {
                holder.title.setText(res.getString(R.string.evening_text));
            }
        }

        // Tags the row with its SlotItem, so code that holds only the view can read the bound
        // item.
        viewholder.itemView.setTag(timeSlot);

        if (isAnimEnabled) {
            reboundAnimHelper.onBindViewHolder(viewholder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        return timeSlots.size();

    }


    @Override
    public int getItemViewType(int position) {
        // The item's type doubles as the view type, which is what routes it in onCreateViewHolder.
        return timeSlots.get(position).getType();
    }

    /**
     * Expects a non-empty list because the first item decides hasDividers; unlike updateSet it
     * does not call notifyDataSetChanged.
     */
    public void setSlots(List<SlotItem> timeSlots) {
        this.timeSlots.clear();
        this.timeSlots.addAll(timeSlots);


        // A heading as the first item means the list is split into sections; the flag is only set
        // here and never cleared.
        if (timeSlots.get(0).getType() != 0) {
            hasDividers = true;
        }

    }

    public void updateSet(List<SlotItem> timeSlots) {
        this.timeSlots.clear();
        this.timeSlots.addAll(timeSlots);
        // Rebinds all rows, so onBindViewHolder runs again for the visible items.
        this.notifyDataSetChanged();
    }

    public SlotItem getItemAt(int index) {
        return timeSlots.get(index);
    }


    /**
     * Stays -1 until setSelectedIndex is called.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
