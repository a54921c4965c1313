/*
 * Text-change handler that stores the typed password and clears any earlier error as soon as the
 * user edits.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class ExitFamilyPasswordInput(
    private val password: MutableState<String>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        password.value = it
        error.value = null
    }
}
