/*
 * Emits, for each preferences snapshot, whether the terms were agreed. Only a stored true yields
 * true, so an unset key or a stored false both give false.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HasAgreedTermsFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { prefs ->
            collector.emit(prefs[AppPreferences.KEY_HAS_AGREED_TERMS] == true)
        }
    }
}
