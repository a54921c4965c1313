/*
 * Change handler for the password field: it stores the typed text and clears any shown error on
 * every edit.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class VerifyPasswordInput(
    private val passwordState: MutableState<String>,
    private val errorState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        passwordState.value = it
        errorState.value = null
    }
}
