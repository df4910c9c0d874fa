/*
 * Feeds the dialog's mixed list of slot items and section headers to a RecyclerView. The item type
 * picks the row layout: type 0 inflates a clickable slot row that reports taps to the dialog, and
 * any other type inflates a header row whose text depends on that type. The adapter also keeps the
 * selected position, which the dialog reads and writes in onSlotPicked. The adapter itself only
 * stores that index, and on each bind a row's style follows the item's own selected and disabled
 * flags.
 */
package com.github.quatavex.timeslotpicker.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.quatavex.timeslotpicker.R;
import com.github.quatavex.timeslotpicker.SlotPickerUtils;
import com.github.quatavex.timeslotpicker.TimeSlotPickerDialog;
import com.github.quatavex.timeslotpicker.model.SlotItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeSlotPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list; setSlots and updateSet copy the given items into it.
     */
    private List<SlotItem> timeSlots;
    private SlotPickerUtils slotPickerUtils;
    private final int duration;
    /**
     * Position of the selected slot, or -1 when none is selected.
     */
    int selectedIndex;
    private TimeSlotPickerDialog dialog;
    /**
     * Set to true when the list starts with a header; this turns off the first-row margins in
     * onBindViewHolder.
     */
    boolean hasDividers = false;

    public TimeSlotPickerAdapter(TimeSlotPickerDialog dialog, int duration) {
        this.duration = duration;
        this.dialog = dialog;
        slotPickerUtils = new SlotPickerUtils(this.dialog.getContext());
        timeSlots = new ArrayList<>();
        selectedIndex = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Type 0 is a slot row. It gets the dialog so that taps can reach onSlotPicked.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.slot_item, parent, false);
            TimeSlotViewHolder timeSlotViewHolder = new TimeSlotViewHolder(view);
            timeSlotViewHolder.setDialog(dialog);
            return timeSlotViewHolder;

        } else {

            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.timeslot_header, parent, false);
            return new HeadingViewHolder(view);
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Resources res = holder.itemView.getContext().getResources();

        SlotItem timeSlot = timeSlots.get(position);

        if (holder instanceof TimeSlotViewHolder) {
            TimeSlotViewHolder viewHolder = (TimeSlotViewHolder) holder;

            Calendar schedule = timeSlot.getSlot();
            Date timeFrom = schedule.getTime();

            Calendar calendarTo = Calendar.getInstance();
            calendarTo.setTime(timeFrom);
            // The end time is start plus duration, so 9:30 with 45 minutes shows 10:15.
            calendarTo.add(Calendar.MINUTE, duration);


            SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm");
            viewHolder.timeFrom.setText(dateFormat.format(timeFrom));

            dateFormat = new SimpleDateFormat("h:mm");
            viewHolder.timeTo.setText(dateFormat.format(calendarTo.getTime()));

            // Selected takes priority over disabled, and only one style set is applied to the
            // three texts and the background.
            if (timeSlot.isSelected()) {
                viewHolder.timeFrom.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selected);
                viewHolder.timeTo.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selected);
                viewHolder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.drawable_slot_item_selected));
                viewHolder.dash.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selected);
            } else if (timeSlot.isDisabled()) {
                viewHolder.timeFrom.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Disabled);
                viewHolder.timeTo.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Disabled);
                viewHolder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.drawable_slot_item_disabled));
                viewHolder.dash.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Disabled);
            } else {
                viewHolder.timeFrom.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selectable);
                viewHolder.timeTo.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selectable);
                viewHolder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.drawable_slot_item_selectable));
                viewHolder.dash.setTextAppearance(dialog.getContext(), R.style.SPSlotItemText_Selectable);
            }

            // Without headers, positions 0 to 2 form the top row of the three-column grid and get
            // a 20dp top margin plus 10dp right and bottom margins. With headers the first row is
            // a header, so no slot gets these margins.
            if (position <= 2 && hasDividers == false) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                if (layoutParams != null) {
                    int dpMargin = slotPickerUtils.dpToPx(10);
                    layoutParams.setMargins(0, slotPickerUtils.dpToPx(20), dpMargin, dpMargin);
                }
            } else if (viewHolder.itemView.getLayoutParams() != null) {
                // A view recycled from the first row gets the layout's top margin back.
                ((RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams()).topMargin = 0;
            }

        } else if (holder instanceof HeadingViewHolder) {
            HeadingViewHolder viewHolder = (HeadingViewHolder) holder;
            if (timeSlot.getType() == 1) {
                viewHolder.title.setText(res.getString(R.string.morning_text));

            } else if (timeSlot.getType() == 2) {
                viewHolder.title.setText(res.getString(R.string.afternoon_text));

            } else if (timeSlot.getType() == 3) {
                viewHolder.title.setText(res.getString(R.string.evening_text));
            }
        }

        holder.itemView.setTag(timeSlot);
    }

    @Override
    public int getItemCount() {
        return timeSlots.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the view type: 0 is a slot, 1 to 3 a header.
        return timeSlots.get(position).getType();
    }

    /**
     * Copies the list without a change notice; the dialog calls it before attaching the adapter.
     * It reads index 0, so the list needs at least one item.
     */
    public void setSlots(List<SlotItem> slots) {
        timeSlots.clear();
        timeSlots.addAll(slots);
        if (slots.get(0).getType() != 0)
            hasDividers = true;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void updateSet(List<SlotItem> slots) {
        timeSlots.clear();
        timeSlots.addAll(slots);
        notifyDataSetChanged();
    }

    public SlotItem getItemAt(int index) {
        return timeSlots.get(index);
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
