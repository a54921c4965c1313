/*
 * Text-change handler for the current-password field: stores each new value and clears any error
 * message, so an old warning disappears while typing.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class ChangePasswordCurrentChange(
    private val currentPasswordState: MutableState<String>,
    private val errorState: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setCurrentPassword(currentPasswordState, it)
        setError(errorState, null)
    }
}
