/*
 * Clears the stored family binding, then empties the join form's code field and its error. The UI
 * states change only after the suspending preference call returns.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope

internal class ResetJoinFormTask(
    private val preferences: AppPreferences,
    private val familyCodeState: MutableState<String>,
    private val errorState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        preferences.clearFamilyBinding()
        familyCodeState.value = ""
        errorState.value = null
    }
}
