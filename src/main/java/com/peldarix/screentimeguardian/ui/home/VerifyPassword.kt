/*
 * Checks the entered parent password against the stored one through PasswordHasher on the IO
 * dispatcher. It then either calls onVerified or writes the localized incorrect-password message
 * into the error state. The two helpers below read the password state and write the error state.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.PasswordHasher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun verifyPassword(onVerified: () -> Unit, context: Context, preferences: AppPreferences, passwordState: MutableState<String>, errorState: MutableState<String>) {
    val verified = withContext(Dispatchers.IO) { PasswordHasher.verifyParentPassword(preferences, getVerifyPassword(passwordState)) }
    if (verified) {
        // This runs after withContext returns, back on the caller's dispatcher.
        onVerified.invoke()
    } else {
        setVerifyError(errorState, context.getString(R.string.password_incorrect))
    }
}

internal fun getVerifyPassword(passwordState: MutableState<String>): String = passwordState.value

internal fun setVerifyError(errorState: MutableState<String>, value: String) {
    errorState.value = value
}
