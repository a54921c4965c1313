/*
 * Extracts the unlock-fail lock-until value from every Preferences snapshot and passes it to the
 * wrapped Long collector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UnlockFailLockUntilFlowCollector(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {
    suspend override fun emit(value: Preferences) = run {
        // Falls back to 0L if unset, and suspends until the downstream collector has taken the
        // value.
        collector.emit(value[AppPreferences.KEY_UNLOCK_FAIL_LOCK_UNTIL] ?: 0L)
    }
}
