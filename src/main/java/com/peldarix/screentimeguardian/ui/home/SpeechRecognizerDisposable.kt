/*
 * A DisposableEffect result that destroys the speech recognizer, if there is one, when the effect
 * leaves composition.
 */
package com.peldarix.screentimeguardian.ui.home

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult

class SpeechRecognizerDisposable(
    private val speechRecognizer: SpeechRecognizer?
) : DisposableEffectResult {
    override fun dispose() {
        speechRecognizer?.destroy()
    }
}
