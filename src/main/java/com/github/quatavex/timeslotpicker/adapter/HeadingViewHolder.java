/*
 * Holds the title text of a section header row, which the adapter sets to the morning, afternoon
 * or evening string based on the item type.
 */
package com.github.quatavex.timeslotpicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.quatavex.timeslotpicker.R;

class HeadingViewHolder extends RecyclerView.ViewHolder {

    protected TextView title;

    public HeadingViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.text);
    }
}
