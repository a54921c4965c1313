/*
 * Stores each typed exit-family password in its state and clears the error state, so an old error
 * vanishes as soon as typing resumes.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class ExitFamilyPasswordChanged(private val passwordState: MutableState<String>, private val errorState: MutableState<String?>) : (String) -> Unit {
    override fun invoke(it: String) {
        setExitFamilyPassword(this@ExitFamilyPasswordChanged.passwordState, it)
        setExitFamilyError(this@ExitFamilyPasswordChanged.errorState, null)
    }
}
