/*
 * Edit transform that stores the sound-feedback setting; false is written explicitly rather than
 * removing the key.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetSoundFeedbackEnabledEdit(
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.set(AppPreferences.KEY_SOUND_FEEDBACK_ENABLED, enabled)
    }
}
