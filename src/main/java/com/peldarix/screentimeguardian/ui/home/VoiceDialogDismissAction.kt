/*
 * Dismiss handler for the voice dialog. It calls onDismiss only when neither listening nor
 * processing, so an active recognition or command keeps the dialog open.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class VoiceDialogDismissAction(
    private val onDismiss: () -> Unit,
    private val isProcessing: MutableState<Boolean>,
    private val isListening: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (!readIsProcessing(isProcessing) && !readIsListening(isListening)) onDismiss()
    }
}
