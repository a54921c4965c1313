/*
 * Verifies the text currently held in the password state against the stored parent password by
 * delegating to PasswordHasher. The private class reads the state when invoked, and the internal
 * suspend function builds the class and runs it, returning the result.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.PasswordHasher

private class ExitPasswordVerification(
    private val preferences: AppPreferences,
    private val passwordState: MutableState<String>
) {
    suspend operator fun invoke(): Boolean {
        return PasswordHasher.verifyParentPassword(preferences, getPassword(passwordState))
    }
}

internal fun getPassword(passwordState: MutableState<String>): String = passwordState.value

/** Whether the typed password is the parent password. */
internal suspend fun verifyExitFamilyPassword(preferences: AppPreferences, passwordState: MutableState<String>): Boolean =
    ExitPasswordVerification(preferences, passwordState)()
