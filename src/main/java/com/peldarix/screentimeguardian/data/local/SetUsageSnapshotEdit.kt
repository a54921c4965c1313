/*
 * Edit transform that stores usage seconds as a decimal string, for example 3600 becomes "3600",
 * together with its sampled date in one edit.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetUsageSnapshotEdit(
    private val seconds: Int,
    private val date: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.set(AppPreferences.KEY_LAST_USAGE_SECONDS, seconds.toString())
        preferences.set(AppPreferences.KEY_LAST_SAMPLED_DATE, date)
    }
}
