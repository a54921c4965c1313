/*
 * Edit transform that replaces the whole controlled-package set with the given one; an empty set
 * stores an empty set.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetControlledPackagesEdit(
    private val packages: Set<String>
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_CONTROLLED_PACKAGES] = packages
    }
}
