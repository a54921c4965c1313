/*
 * Forwards the unlock failure count from each Preferences snapshot to the wrapped Int collector,
 * one value per snapshot.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UnlockFailCountFlowCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {
    suspend override fun emit(value: Preferences) = run {
        // Emits 0 when the key has never been written, the same as a stored zero.
        collector.emit(value[AppPreferences.KEY_UNLOCK_FAIL_COUNT] ?: 0)
    }
}
