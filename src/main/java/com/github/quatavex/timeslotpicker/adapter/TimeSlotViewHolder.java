/*
 * Holds the views of one slot row and turns a finger lift on it into a pick on the dialog. The
 * adapter creates it, then calls setDialog and initialize before use. onTouch reads the current
 * adapter position and, when animation is on, passes the touch to the rebound helper. On ACTION_UP
 * it reports that position to the dialog.
 */
package com.github.quatavex.timeslotpicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.quatavex.timeslotpicker.R;
import com.github.quatavex.timeslotpicker.ReboundAnimHelper;
import com.github.quatavex.timeslotpicker.TimeSlotPickerDialog;

@SuppressWarnings("ALL")
class TimeSlotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {


    protected TextView timeFrom, timeTo, dash;
    protected RelativeLayout rootView;
    private TimeSlotPickerDialog dialog;
    private ReboundAnimHelper reboundHelper;
    private boolean isAnimEnabled;

    public TimeSlotViewHolder(View view) {
        super(view);
        this.timeFrom = view.findViewById(R.id.time_from);
        this.timeTo = view.findViewById(R.id.time_to);
        this.dash = view.findViewById(R.id.seperator);
        this.rootView = view.findViewById(R.id.root_view);
        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        getAdapterPosition();
    }

    public void setDialog(TimeSlotPickerDialog dialog) {
        this.dialog = dialog;
    }

    public void initialize(ReboundAnimHelper helper, boolean enableAnim) {
        this.reboundHelper = helper;
        this.isAnimEnabled = enableAnim;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Read at touch time so it reflects any moves since the row was bound.
        int position = getAdapterPosition();
        if (isAnimEnabled) {
            reboundHelper.setViewPosition(position);
            reboundHelper.onFocused(view, motionEvent);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            dialog.onSlotPicked(position);
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still runs.
        return false;
    }
}
