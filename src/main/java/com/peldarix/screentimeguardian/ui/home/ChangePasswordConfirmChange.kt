/*
 * Text-change handler for the confirm-password field: stores each new value and clears any error
 * message, so an old warning disappears while typing.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class ChangePasswordConfirmChange(
    private val confirmPasswordState: MutableState<String>,
    private val errorState: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setConfirmPassword(confirmPasswordState, it)
        setError(errorState, null)
    }
}
