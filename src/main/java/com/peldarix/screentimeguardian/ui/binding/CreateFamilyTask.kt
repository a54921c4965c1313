/*
 * Runs createFamily in the launching scope, then clears the create button's loading flag. The
 * error state is written only on failure, so a success leaves any earlier message unchanged.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope

// Creates a family and stores the error message, if any.
internal class CreateFamilyTask(
    private val preferences: AppPreferences,
    private val loadingCreateState: MutableState<Boolean>,
    private val errorState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val error = createFamily(preferences)
        loadingCreateState.value = false
        if (error != null) errorState.value = error
    }
}
