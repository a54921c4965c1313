/*
 * Edit transform that stores the policy JSON string as given, without parsing or validating it
 * first.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetPolicyJsonEdit(
    private val json: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_POLICY_JSON] = json
    }
}
