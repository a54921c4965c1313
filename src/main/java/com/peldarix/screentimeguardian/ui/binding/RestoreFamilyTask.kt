/*
 * Passes the field's raw text to recoverFamily, which normalizes it, then clears the restore
 * loading flag. The error state is set only on failure, so a successful restore leaves any earlier
 * message on screen.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope

// Restores a family from the entered code and stores the error message, if any.
internal class RestoreFamilyTask(
    private val preferences: AppPreferences,
    private val recoverFamilyCodeState: MutableState<String>,
    private val loadingRestoreState: MutableState<Boolean>,
    private val errorState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val error = recoverFamily(preferences, recoverFamilyCodeState.value)
        loadingRestoreState.value = false
        if (error != null) errorState.value = error
    }
}
