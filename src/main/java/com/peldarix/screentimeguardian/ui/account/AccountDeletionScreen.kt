/*
 * Draws the deletion screen and keeps its state (confirming, busy, error) in remembered
 * MutableStates that are handed to ConfirmDeleteClick and written through the small setters below.
 * deleteAccount does the work: when the phone is bound it asks the backend to delete the device,
 * and only after success or a 404 clears the supervision lock and all stored preferences. Both
 * buttons are disabled while busy, so neither a second deletion nor a cancel can start during a
 * request.
 */
package com.peldarix.screentimeguardian.ui.account

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.ChildSupervisionLock
import kotlinx.coroutines.flow.first

/** Account deletion, confirmed in two taps: this phone leaves its family and its data is wiped. */
@Composable
fun AccountDeletionScreen(context: Context, preferences: AppPreferences, onConfirmDeletion: () -> Unit, onCancel: () -> Unit) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Plain remember, so confirming, busy and error reset to their start values when the screen is
    // composed anew.
    val confirming = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(R.string.account_delete_title), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.account_delete_body))
            // The error line appears only while error holds a message.
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The click handler gets every state and callback it needs, plus the context and
            // preferences for the deletion itself.
            Button(
                onClick = ConfirmDeleteClick(scope, confirming, busy, error, onConfirmDeletion, context, preferences),
                enabled = !busy.value,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                modifier = Modifier.fillMaxWidth(),
            ) { ConfirmButtonText(confirming)(this) }
            // Cancel is blocked while busy, like the confirm button.
            TextButton(onClick = onCancel, enabled = !busy.value, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.feedback_cancel))
            }
        }
    }
}

/**
 * Removes this phone's device from its family on the backend, then wipes what the app stored.
 * False (and nothing wiped) when the backend refuses; a phone never bound is only wiped.
 */
internal suspend fun deleteAccount(context: Context, preferences: AppPreferences): Boolean {
    val deviceId = preferences.deviceId.first()
    val familyCode = preferences.familyCode.first()
    // Both ids are needed to address the backend; if either is empty the phone counts as unbound
    // and is only wiped locally.
    if (deviceId.isNotEmpty() && familyCode.isNotEmpty()) {
        val removed = try {
            val response = RetrofitClient.apiService.deleteDevice(deviceId, familyCode)
            // A 404 counts as removed, since the backend no longer has this device.
            response.isSuccessful || response.code() == 404
        } catch (_: Exception) {
            // Network failures and any other exception count as not removed, so nothing is wiped.
            false
        }
        // Returns before the local wipe, so a refused deletion leaves the phone's binding and data
        // in place.
        if (!removed) return false
    }
    // The local wipe runs only after the backend step passed or was skipped.
    ChildSupervisionLock.clear(context)
    preferences.clearAll()
    return true
}

/**
 * Small accessors over the screen's MutableStates; each write triggers recomposition of the
 * readers.
 */
internal fun isConfirming(confirmState: MutableState<Boolean>): Boolean = confirmState.value

internal fun setConfirming(confirmState: MutableState<Boolean>, value: Boolean) {
    confirmState.value = value
}

internal fun setBusy(busyState: MutableState<Boolean>, value: Boolean) {
    busyState.value = value
}

internal fun setError(errorState: MutableState<String?>, value: String?) {
    errorState.value = value
}
