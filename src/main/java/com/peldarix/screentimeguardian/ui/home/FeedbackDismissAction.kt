/*
 * Dismiss handler that ignores dismiss requests while isSubmittingState is true.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class FeedbackDismissAction(
    private val onDismiss: () -> Unit,
    private val isSubmittingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!isSubmittingState.value) onDismiss()
    }
}
