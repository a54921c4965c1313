/*
 * Stores each typed setup password in its state and clears the setup error, so earlier validation
 * messages vanish on edit.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class SetupPasswordChanged(private val passwordState: MutableState<String>, private val errorState: MutableState<String?>) : (String) -> Unit {
    override fun invoke(it: String) {
        setSetupPassword(this@SetupPasswordChanged.passwordState, it)
        setSetupError(this@SetupPasswordChanged.errorState, null)
    }
}
