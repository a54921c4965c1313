/*
 * Checks a new parent password typed twice and, only when both fields are filled and equal, saves
 * it. The save hashes the password on the Default dispatcher, stores the hash, salt and iteration
 * count in preferences, then calls onComplete. When validation fails, only the error state is set
 * and nothing is written.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.PasswordHasher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SetupPasswordSubmitAction(
    private val scope: CoroutineScope,
    private val password: MutableState<String>,
    private val confirmPassword: MutableState<String>,
    private val error: MutableState<String?>,
    private val preferences: AppPreferences,
    private val onComplete: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        when {
            // The emptiness check runs first, so two empty fields report the empty-field message
            // rather than passing as a match.
            password.value.isEmpty() || confirmPassword.value.isEmpty() ->
                error.value = "密码不能为空"
            password.value != confirmPassword.value ->
                error.value = "两次输入的密码不一致"
            else -> {
                scope.launch {
                    // Hashing is CPU-bound, so it runs off the main thread
                    val (hash, salt, iterations) = withContext(Dispatchers.Default) {
                        PasswordHasher.hashPassword(password.value)
                    }
                    // The values are stored before onComplete runs, so whatever onComplete opens
                    // already sees the saved password.
                    preferences.setParentPassword(hash, salt, iterations)
                    onComplete()
                }
            }
        }
    }
}
