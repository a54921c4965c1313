/*
 * Handles delete-button clicks in two steps. A later click marks the screen busy, clears any
 * earlier error and launches DeleteAccountTask in the given scope. The states must be the same
 * instances that ConfirmButtonText and DeleteAccountTask use.
 */
package com.peldarix.screentimeguardian.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmDeleteClick(
    private val scope: CoroutineScope,
    private val confirmState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val onDeleted: () -> Unit,
    private val context: Context,
    private val preferences: AppPreferences,
) : () -> Unit {
    override fun invoke() {
        // First click only arms the confirmation; the second one deletes.
        if (!isConfirming(confirmState)) {
            setConfirming(confirmState, true)
            return
        }
        // Busy is set before the launch, so it is already true when the task starts; the task
        // clears it when it finishes.
        setBusy(busyState, true)
        // Clearing the error here keeps a message from an earlier failed attempt from showing
        // during a retry.
        setError(errorState, null)
        scope.launch {
            DeleteAccountTask(
                onDeleted,
                context,
                preferences,
                busyState,
                errorState,
            ).run()
        }
    }
}
