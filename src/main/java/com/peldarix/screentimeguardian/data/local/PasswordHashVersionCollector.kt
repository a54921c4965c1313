/*
 * Maps each Preferences snapshot to the parent password hash version string, and emits the empty
 * string when none is stored.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PasswordHashVersionCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.KEY_PARENT_PASSWORD_HASH_VERSION] ?: "")
    }
}
