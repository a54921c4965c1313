/*
 * Dismiss action that closes the time-picker dialog without reporting any time.
 */
package com.peldarix.screentimeguardian.ui.components

import androidx.compose.runtime.MutableState

class TimePickerRowDismiss(private val showDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDialog.value = false
    }
}
