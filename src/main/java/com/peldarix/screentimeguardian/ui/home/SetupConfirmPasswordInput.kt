package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

/**
 * Handler for the confirmation field; the mismatch check runs only on submit, not while typing.
 */
internal class SetupConfirmPasswordInput(
    private val confirmPassword: MutableState<String>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // An edit to the confirmation field also clears the shared error, just as the password
        // field does.
        confirmPassword.value = it
        error.value = null
    }
}
