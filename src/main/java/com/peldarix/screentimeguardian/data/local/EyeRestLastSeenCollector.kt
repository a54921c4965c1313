/*
 * Forwards the eye-rest last-seen value from each Preferences snapshot downstream, emitting 0L
 * when the key is unset.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class EyeRestLastSeenCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.KEY_EYE_REST_LAST_SEEN] ?: 0L)
    }
}
