/*
 * Text-change handler for the new-password field: stores each new value and clears any error
 * message, so an old warning disappears while typing.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class ChangePasswordNewChange(
    private val newPasswordState: MutableState<String>,
    private val errorState: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setNewPassword(newPasswordState, it)
        setError(errorState, null)
    }
}
