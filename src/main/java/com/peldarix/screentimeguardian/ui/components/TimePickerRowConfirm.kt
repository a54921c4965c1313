/*
 * Confirm action for a time-picker dialog that reports the chosen time and then closes the dialog.
 */
package com.peldarix.screentimeguardian.ui.components

import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableState

class TimePickerRowConfirm(
    private val timePickerState: TimePickerState,
    private val onTimeSelected: (hour: Int, minute: Int) -> Unit,
    private val showDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Integer division rounds down to a multiple of five, so minute 47 gives 9 * 5 = 45.
        val snappedMinute = (timePickerState.minute / 5) * 5
        onTimeSelected(timePickerState.hour, snappedMinute)
        showDialog.value = false
    }
}
