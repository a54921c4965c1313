/*
 * A click handler for leaving the family. It checks the typed password against the stored parent
 * password off the main thread, and only on a match clears the family binding before closing the
 * dialog.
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

internal class ExitFamilyConfirmAction(
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val context: Context,
    private val preferences: AppPreferences,
    private val password: MutableState<String>,
    private val error: MutableState<String?>,
) : () -> Unit {
    // Verifies the parent password, then clears the family binding and closes the dialog
    override fun invoke() {
        // Launched in the given scope, so the click returns at once; if that scope is cancelled,
        // the check and the clearing stop with it.
        scope.launch {
            val ok = withContext(Dispatchers.IO) {
                PasswordHasher.verifyParentPassword(preferences, password.value)
            }
            // A wrong password leaves the dialog open with an error message, and the typed text
            // stays in place.
            if (!ok) {
                error.value = context.getString(R.string.password_incorrect)
            } else {
                withContext(Dispatchers.IO) { preferences.clearFamilyBinding() }
                // Runs only after the clearing has finished, back on the scope's dispatcher.
                onDismiss()
            }
        }
    }
}
