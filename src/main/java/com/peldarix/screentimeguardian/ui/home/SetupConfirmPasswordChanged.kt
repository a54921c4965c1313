/*
 * Stores each typed confirmation password in its state and clears the setup error, so a mismatch
 * or length message vanishes on edit.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class SetupConfirmPasswordChanged(private val confirmPasswordState: MutableState<String>, private val errorState: MutableState<String?>) : (String) -> Unit {
    override fun invoke(it: String) {
        setSetupConfirmPassword(this@SetupConfirmPasswordChanged.confirmPasswordState, it)
        setSetupError(this@SetupConfirmPasswordChanged.errorState, null)
    }
}
