/*
 * Click handler for the listen button that calls startListening only while isListening is false,
 * so a tap during an active recognition does nothing. All other arguments are passed to
 * startListening unchanged.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableState

internal class StartListeningClick(
    private val isListening: MutableState<Boolean>,
    private val canUsePremium: Boolean,
    private val context: Context,
    private val speechRecognizer: SpeechRecognizer?,
    private val status: MutableState<String>,
    private val handleCommand: (String) -> Unit,
    private val recognizedText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (!readIsListening(isListening)) {
            startListening(canUsePremium, context, speechRecognizer, status, isListening, handleCommand, recognizedText)
        }
    }
}
