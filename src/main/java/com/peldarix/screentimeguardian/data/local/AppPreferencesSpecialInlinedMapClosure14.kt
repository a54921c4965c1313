/*
 * Maps a Preferences flow to a Long flow: each collect runs upstream through a
 * FirstInstallDateCollector that converts every emission.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppPreferencesSpecialInlinedMapClosure14(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(FirstInstallDateCollector(collector))
    }
}
