package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

/**
 * Opens the unlock sheet, but only once the device has a policy to unlock against.
 */
internal class OpenUnlockSheetClick(
    private val deviceId: String,
    private val context: Context,
    private val noPolicyYet: String,
    private val showUnlockSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With no device id the sheet stays closed and only the toast explains why.
        if (deviceId.isEmpty()) {
            Toast.makeText(context, noPolicyYet, Toast.LENGTH_SHORT).show()
            return
        }
        showUnlockSheet.value = true
    }
}
