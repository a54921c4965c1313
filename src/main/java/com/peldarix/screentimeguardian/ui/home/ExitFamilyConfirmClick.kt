/*
 * Handles the confirm tap of the exit-family dialog by launching a coroutine on the given scope.
 * When a password is required, it is verified on the IO dispatcher, and a wrong one puts the
 * localized incorrect-password message into the error state. Otherwise the exit is applied on the
 * IO dispatcher, and onDismiss is called only after that.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ExitFamilyConfirmClick(private val scope: CoroutineScope, private val needsPassword: Boolean, private val context: Context, private val onDismiss: () -> Unit, private val preferences: AppPreferences, private val passwordState: MutableState<String>, private val errorState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        this@ExitFamilyConfirmClick.scope.launch {
            if (this@ExitFamilyConfirmClick.needsPassword) {
                val verified = withContext(Dispatchers.IO) { verifyExitFamilyPassword(this@ExitFamilyConfirmClick.preferences, this@ExitFamilyConfirmClick.passwordState) }
                if (!(verified)) {
                    setExitFamilyError(this@ExitFamilyConfirmClick.errorState, this@ExitFamilyConfirmClick.context.getString(R.string.password_incorrect))
                    // Returning here skips both the exit and onDismiss, so the dialog stays open
                    // with the error shown.
                    return@launch
                }
            }
            withContext(Dispatchers.IO) { applyExitFamily(this@ExitFamilyConfirmClick.context, this@ExitFamilyConfirmClick.preferences, this@ExitFamilyConfirmClick.needsPassword) }
            this@ExitFamilyConfirmClick.onDismiss.invoke()
        }
    }
}
