/*
 * A click handler object that writes false to the showRemoveConfirm state it was given.
 */
package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.runtime.MutableState

internal class CancelRemoveChildClick(
    private val showRemoveConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRemoveConfirm.value = false
    }
}
