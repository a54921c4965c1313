package com.peldarix.screentimeguardian.ui.home

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult

class VoiceControlDialogVoiceControlDialogInvokeInlinedOnDisposeClosure1x1(
    private val speechRecognizer: SpeechRecognizer?
) : DisposableEffectResult {
    override fun dispose() {
        // Releases the recognizer when the dialog leaves composition; a null recognizer means
        // nothing to release.
        speechRecognizer?.destroy()
    }
}
