/*
 * Validates the parent password chosen during setup and saves it in hashed form. The checks run
 * synchronously on the tap: the password needs at least six characters and the confirmation must
 * be non-empty, then the two must match. Each failure writes a message into the error state and
 * stops. Only after both checks pass is a coroutine launched that hashes the password, stores the
 * hash, salt and parameters, and then calls onComplete.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.PasswordHasher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SetupPasswordConfirmClick(private val scope: CoroutineScope, private val passwordState: MutableState<String>, private val confirmPasswordState: MutableState<String>, private val errorState: MutableState<String?>, private val preferences: AppPreferences, private val onComplete: () -> Unit) : () -> Unit {
    override fun invoke() {
        if (getSetupPassword(this@SetupPasswordConfirmClick.passwordState).length < 6 || getSetupConfirmPassword(this@SetupPasswordConfirmClick.confirmPasswordState).isEmpty()) {
            setSetupError(this@SetupPasswordConfirmClick.errorState, "密码至少 6 位")
            return
        }
        // For example, "abcdef" and "abcdeg" pass the length check but are rejected here.
        if (getSetupPassword(this@SetupPasswordConfirmClick.passwordState) != getSetupConfirmPassword(this@SetupPasswordConfirmClick.confirmPasswordState)) {
            setSetupError(this@SetupPasswordConfirmClick.errorState, "两次输入的密码不一致")
            return
        }
        this@SetupPasswordConfirmClick.scope.launch {
            // Hashing is CPU-bound, so it runs on the default dispatcher
            val (hash, salt, params) = withContext(Dispatchers.Default) { PasswordHasher.hashPassword(getSetupPassword(this@SetupPasswordConfirmClick.passwordState)) }
            // onComplete runs only after the hash has been stored.
            this@SetupPasswordConfirmClick.preferences.setParentPassword(hash, salt, params)
            this@SetupPasswordConfirmClick.onComplete.invoke()
        }
    }
}
