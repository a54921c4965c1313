/*
 * A suspend function object, invoked with a CoroutineScope, that clears the family binding stored
 * in AppPreferences.
 */
package com.peldarix.screentimeguardian.ui.binding

import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope

internal class ClearParentFamilyBindingTask(
    private val preferences: AppPreferences
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        preferences.clearFamilyBinding()
    }
}
