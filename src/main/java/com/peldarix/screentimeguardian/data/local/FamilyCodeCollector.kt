package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FamilyCodeCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing family code key emits an empty string, so collectors must treat empty as
        // unset.
        collector.emit(value[AppPreferences.KEY_FAMILY_CODE].orEmpty())
    }
}
