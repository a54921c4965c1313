/*
 * Checks the entered password against the stored parent password inside a coroutine, running the
 * check on the IO dispatcher. On a match it calls onVerified; otherwise it sets the
 * incorrect-password message. The password is read from passwordState when the check runs, not
 * when invoke is called. The error state is never cleared here, only set.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.PasswordHasher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class VerifyPasswordSubmit(
    private val scope: CoroutineScope,
    private val onVerified: () -> Unit,
    private val context: Context,
    private val preferences: AppPreferences,
    private val passwordState: MutableState<String>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val verified = withContext(Dispatchers.IO) {
                PasswordHasher.verifyParentPassword(preferences, passwordState.value)
            }
            // This branch runs back in the launching scope's context after withContext returns.
            if (verified) {
                onVerified()
            } else {
                errorState.value = context.getString(R.string.password_incorrect)
            }
        }
    }
}
