/*
 * Passes the stored parent password salt from each Preferences snapshot to a String collector, or
 * the empty string if unset.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PasswordSaltCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.KEY_PARENT_PASSWORD_SALT] ?: "")
    }
}
