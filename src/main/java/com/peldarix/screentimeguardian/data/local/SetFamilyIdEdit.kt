/*
 * Edit transform that stores the family ID as given, replacing any earlier value without any check
 * on it.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetFamilyIdEdit(
    private val familyId: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_FAMILY_ID] = familyId
    }
}
