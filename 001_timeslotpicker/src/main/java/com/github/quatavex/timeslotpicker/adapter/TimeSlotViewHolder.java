/*
 * Holds the views of one slot row and forwards a tap on its root view to the dialog, along with
 * the row's current adapter position. setDialog must be called before any tap, which the adapter
 * does when it creates the holder.
 */
package com.github.quatavex.timeslotpicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.quatavex.timeslotpicker.R;
import com.github.quatavex.timeslotpicker.TimeSlotPickerDialog;

class TimeSlotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected TextView timeFrom;
    protected TextView timeTo;
    protected TextView dash;
    protected RelativeLayout rootView;
    private TimeSlotPickerDialog dialog;

    public TimeSlotViewHolder(View itemView) {
        super(itemView);

        timeFrom = itemView.findViewById(R.id.time_from);
        timeTo = itemView.findViewById(R.id.time_to);
        // The text between the two times, which the adapter styles along with them.
        dash = itemView.findViewById(R.id.seperator);
        rootView = itemView.findViewById(R.id.root_view);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        dialog.onSlotPicked(position);
    }

    public void setDialog(TimeSlotPickerDialog dialog) {
        this.dialog = dialog;
    }
}
