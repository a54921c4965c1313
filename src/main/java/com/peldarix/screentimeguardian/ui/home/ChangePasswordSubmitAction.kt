/*
 * Handles the change-password submit. It checks the three fields in a fixed order and stops at the
 * first failure, setting an error message. When all checks pass, it verifies the current password
 * against the stored preferences on the IO dispatcher. It then hashes the new password on the
 * Default dispatcher, saves the hash, salt and iteration count, and sets the done flag.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.PasswordHasher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 校验当前密码，成功后哈希保存新密码。
 */
internal class ChangePasswordSubmitAction(
    private val scope: CoroutineScope,
    private val currentPasswordState: MutableState<String>,
    private val newPasswordState: MutableState<String>,
    private val confirmPasswordState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val preferences: AppPreferences,
    private val doneState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        when {
            // The branches are tried in order, so an empty field is reported before a mismatch,
            // and a mismatch before a short length; for example, "abc" typed in both new fields
            // fails only the length check.
            getCurrentPassword(currentPasswordState).isEmpty() || getNewPassword(newPasswordState).isEmpty() || getConfirmPassword(confirmPasswordState).isEmpty() ->
                setError(errorState, "请填写完整")
            getNewPassword(newPasswordState) != getConfirmPassword(confirmPasswordState) -> setError(errorState, "两次输入的新密码不一致")
            getNewPassword(newPasswordState).length < 6 -> setError(errorState, "密码至少 6 位")
            else -> scope.launch {
                val verified = withContext(Dispatchers.IO) { PasswordHasher.verifyParentPassword(preferences, getCurrentPassword(currentPasswordState)) }
                if (!verified) {
                    setError(errorState, "当前密码不正确")
                    // On a wrong current password only that field is emptied so the user can
                    // retype it; nothing is saved and the done flag stays unset.
                    setCurrentPassword(currentPasswordState, "")
                    return@launch
                }
                val (hash, salt, iterations) = withContext(Dispatchers.Default) { PasswordHasher.hashPassword(getNewPassword(newPasswordState)) }
                preferences.setParentPassword(hash, salt, iterations)
                setDone(doneState, true)
            }
        }
    }
}
