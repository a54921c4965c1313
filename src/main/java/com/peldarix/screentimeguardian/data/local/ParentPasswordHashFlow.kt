/*
 * Emits, for each preferences snapshot, the stored parent password hash. An unset key becomes an
 * empty string, so collectors never receive null and can test emptiness instead.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParentPasswordHashFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect { prefs ->
            collector.emit(prefs[AppPreferences.KEY_PARENT_PASSWORD_HASH].orEmpty())
        }
    }
}
