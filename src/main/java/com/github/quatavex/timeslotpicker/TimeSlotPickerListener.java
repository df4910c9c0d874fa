/*
 * Callbacks to the dialog for slot taps and header text updates.
 */
package com.github.quatavex.timeslotpicker;

import com.github.quatavex.timeslotpicker.model.SlotItem;

public interface TimeSlotPickerListener {

    void onSlotPicked(int position);
    void onPostExecute(SlotItem slot);
}
