/*
 * Unbinds the device only after the entered parent password checks out, then clears the
 * supervision lock, the family binding and the stored parent password, resets the code and error
 * state, and closes the confirmation dialog.
 */
package com.peldarix.screentimeguardian.ui.binding

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.ChildSupervisionLock
import com.peldarix.screentimeguardian.service.PasswordHasher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun confirmClearFamily(
    context: Context,
    preferences: AppPreferences,
    clearPassword: MutableState<String>,
    familyCode: MutableState<String>,
    error: MutableState<String?>,
    showClearConfirm: MutableState<Boolean>,
) {
    val verified =
        withContext(Dispatchers.IO) {
            PasswordHasher.verifyParentPassword(preferences, clearPasswordOf(clearPassword))
        }
    if (!verified) {
        setJoinError(error, context.getString(R.string.password_incorrect))
        // On a wrong password nothing is cleared and the confirmation dialog stays open with the
        // error shown.
        return
    }
    ChildSupervisionLock.clear(context)
    preferences.clearFamilyBinding()
    preferences.clearParentPassword()
    setJoinFamilyCode(familyCode, "")
    setJoinError(error, null)
    setShowClearConfirm(showClearConfirm, false)
}
