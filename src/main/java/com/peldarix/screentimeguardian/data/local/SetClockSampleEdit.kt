/*
 * Edit transform that writes the wall-clock and elapsed-clock readings in the same edit, so both
 * stored values always come from one sample together.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetClockSampleEdit(
    private val wallMs: Long,
    private val elapsedMs: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_CLOCK_LAST_WALL] = wallMs
        preferences[AppPreferences.KEY_CLOCK_LAST_ELAPSED] = elapsedMs
    }
}
