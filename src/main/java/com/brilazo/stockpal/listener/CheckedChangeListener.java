/*
 * Callback for a checkbox in a list row, passing the row's position along with the button and its
 * state.
 */
package com.brilazo.stockpal.listener;

import android.widget.CompoundButton;

/**
 * A row's checkbox changed state; like CompoundButton.OnCheckedChangeListener plus the row
 * position.
 */
public interface CheckedChangeListener {
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
}
