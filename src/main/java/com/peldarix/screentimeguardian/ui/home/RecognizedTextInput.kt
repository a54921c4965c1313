package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

/**
 * Typed edits and recognition results write the same state, so whichever arrives last is what the
 * field shows.
 */
internal class RecognizedTextInput(
    private val recognizedText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Each partial or final recognition result replaces the shown text.
        setRecognizedText(recognizedText, it)
    }
}
