/*
 * Maps every Preferences snapshot to the stored clock-untrusted flag and forwards it to the
 * wrapped Boolean collector.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ClockUntrustedFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    suspend override fun emit(value: Preferences) = run {
        // An absent key reads as false, and repeated equal values are still forwarded.
        collector.emit(value[AppPreferences.KEY_CLOCK_UNTRUSTED] ?: false)
    }
}
