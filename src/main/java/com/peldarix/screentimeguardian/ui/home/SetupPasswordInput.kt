package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

/**
 * Handler for the password field; no length or strength rule is applied here.
 */
internal class SetupPasswordInput(
    private val password: MutableState<String>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Typing clears any earlier validation error until the next submit.
        password.value = it
        error.value = null
    }
}
