/*
 * The password is read from the state when the task runs, not when it is created. The three
 * results from PasswordHasher go to setParentPassword in the same order. If hashing or saving
 * throws, onComplete is not called.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.PasswordHasher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Hash off the main thread, persist, then call [onComplete]. */
internal class SaveWizardPasswordTask(
    private val preferences: AppPreferences,
    private val onComplete: () -> Unit,
    private val password: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = withContext(Dispatchers.Default) { PasswordHasher.hashPassword(password.value) }
        preferences.setParentPassword(result.first, result.second, result.third)
        onComplete()
    }
}
