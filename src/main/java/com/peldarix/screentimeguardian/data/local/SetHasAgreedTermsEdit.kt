/*
 * Edit transform that stores the terms-agreement flag; a false value is written as false rather
 * than removing the key.
 */
package com.peldarix.screentimeguardian.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetHasAgreedTermsEdit(
    private val agreed: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.KEY_HAS_AGREED_TERMS] = agreed
    }
}
