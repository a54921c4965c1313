/*
 * Edit transform that stores the family code as given, replacing any earlier value without
 * trimming or checking it.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetFamilyCodeEdit(
    private val familyCode: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_FAMILY_CODE] = familyCode
    }
}
