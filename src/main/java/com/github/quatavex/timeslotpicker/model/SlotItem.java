/*
 * Holds one cell of the slot grid: its start time and its item type, plus two flags that the grid
 * changes through the setters.
 */
package com.github.quatavex.timeslotpicker.model;

import java.util.Calendar;

/**
 * One grid item. Type 0 is a time slot starting at slot; types 1, 2 and 3 are the morning,
 * afternoon and evening headers, whose slot is null.
 */
public class SlotItem {

    private Calendar slot;
    private int type;
    /**
     * Both flags start false; the constructor sets neither, so every new item begins enabled and
     * unselected.
     */
    private boolean isDisabled;
    private boolean isSelected;

    public SlotItem(Calendar slot, int type) {
        this.slot = slot;
        this.type = type;
    }

    public Calendar getSlot() {
        return slot;
    }

    public int getType() {
        return type;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
