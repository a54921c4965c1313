/*
 * Shows a full-width row with a label and a button carrying the current hour and minute. Tapping
 * the button sets a remembered flag, which brings up an AlertDialog holding a 24-hour TimePicker.
 * The caller owns the time: the row only displays the hour and minute it is given, and it hands
 * the picker state and onTimeSelected to the confirm button. The row therefore changes only when
 * the caller passes new values.
 */
package com.peldarix.screentimeguardian.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

/**
 * A labelled time (24-hour clock) that opens a Material3 TimePicker in a dialog; the chosen
 * minute is rounded down to five.
 */
@Composable
fun TimePickerRow(label: String, hour: Int, minute: Int, onTimeSelected: (hour: Int, minute: Int) -> Unit) {
    // Remembered per call site, so an open dialog stays open through recomposition of the row.
    val showDialog = remember { mutableStateOf(false) }
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        TextButton(onClick = { showDialog.value = true }) {
            Text(stringResource(R.string.hour_format, hour, minute))
        }
    }
    if (showDialog.value) {
        // This state is remembered inside the if, so it is dropped whenever the dialog closes.
        // Each opening starts again from the hour and minute passed in, not from where the picker
        // was last left.
        val state = rememberTimePickerState(initialHour = hour, initialMinute = minute, is24Hour = true)
        AlertDialog(
            onDismissRequest = TimePickerRowDismiss(showDialog),
            title = { Text(label) },
            text = { TimePicker(state = state) },
            confirmButton = { TextButton(onClick = TimePickerRowConfirm(state, onTimeSelected, showDialog)) { Text(stringResource(R.string.confirm)) } },
            dismissButton = { TextButton(onClick = TimePickerRowDismiss(showDialog)) { Text(stringResource(R.string.feedback_cancel)) } },
        )
    }
}
