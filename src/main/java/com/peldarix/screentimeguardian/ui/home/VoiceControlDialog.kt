/*
 * A voice-command dialog whose text comes either from a SpeechRecognizer or from a text field.
 * handleCommand refreshes the cached child device names when they have expired, parses the text
 * and passes the result to ExecuteVoiceCommand. Four remembered state holders (listening,
 * processing, status and recognized text) are shared by the composable, the click and dismiss
 * action classes, and startListening, whose recognizer callbacks write them. The small read and
 * set helpers at the end wrap access to these holders.
 */
package com.peldarix.screentimeguardian.ui.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.VoiceChildDeviceNameCache
import com.peldarix.screentimeguardian.domain.VoiceCommandEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The parent speaks (or types) a command; it is parsed with VoiceCommandEngine and run on the child
 * it names, or on the family's only child. With no child to pick, it fails as "no child device
 * selected".
 */
@Composable
fun VoiceControlDialog(deviceId: String, preferences: AppPreferences, isTrialActive: Boolean, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The initial value is used until the preferences flow emits.
    val familyCode = preferences.familyCode.collectAsState(initial = "")
    val isListening = remember { mutableStateOf(false) }
    val isProcessing = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    val recognizedText = remember { mutableStateOf("") }
    // Remembered so the same recognizer survives recomposition; it is null when the device offers
    // no recognition service.
    val speechRecognizer = remember {
        if (SpeechRecognizer.isRecognitionAvailable(context)) SpeechRecognizer.createSpeechRecognizer(context) else null
    }
    // Destroys the recognizer when the dialog leaves composition.
    DisposableEffect(speechRecognizer) { SpeechRecognizerDisposable(speechRecognizer) }

    // Both recognized speech and the text field's Done action go through this handler.
    val handleCommand: (String) -> Unit = { text ->
        scope.launch {
            // This is set before any cache reload, so the listen button is disabled and dismissal
            // is blocked while the command is handled.
            setIsProcessing(isProcessing, true)
            if (VoiceChildDeviceNameCache.isExpired(readFamilyCode(familyCode), context)) {
                // The reload runs on the IO dispatcher, and this coroutine waits for it before the
                // cache is read.
                withContext(Dispatchers.IO, ReloadVoiceChildNames(context, familyCode))
            }
            val children = VoiceChildDeviceNameCache.cachedDevices(readFamilyCode(familyCode), context)
            val parsed = VoiceCommandEngine.parseDetailed(text, children.map { it.name })
            // Unparseable text and the Unknown command both end here. isProcessing is cleared
            // because this path returns before ExecuteVoiceCommand runs.
            if (parsed == null || parsed.command == VoiceCommandEngine.Command.Unknown) {
                setIsProcessing(isProcessing, false)
                setStatus(status, context.getString(R.string.voice_unknown))
                return@launch
            }
            // Example: with children [A, B] and a parsed name B, the target is B's id. With no
            // name match and only A, the target is A's id. With no match and two or more children,
            // or none, the target is an empty id.
            val target = children.firstOrNull { it.name == parsed.childDeviceName }?.id ?: children.singleOrNull()?.id.orEmpty()
            // Invoked with this coroutine's scope, so the command runs inside the launched job.
            ExecuteVoiceCommand(parsed.command, context, target, preferences, isProcessing, status)(this)
        }
    }

    // Taps outside the dialog and the Close button both go through VoiceDialogDismissAction, which
    // ignores dismissal while listening or processing.
    AlertDialog(
        onDismissRequest = VoiceDialogDismissAction(onDismiss, isProcessing, isListening),
        title = { Text(stringResource(R.string.voice_control_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.voice_control_hint), style = MaterialTheme.typography.bodySmall)
                // Typing and then pressing Done sends the field's current text through
                // handleCommand, the same path that speech takes.
                OutlinedTextField(
                    value = recognizedText.value,
                    onValueChange = RecognizedTextInput(recognizedText),
                    label = { Text(stringResource(R.string.voice_text_label)) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { handleCommand(recognizedText.value) }),
                    singleLine = true,
                )
                if (status.value.isNotEmpty()) Text(status.value, color = MaterialTheme.colorScheme.primary)
            }
        },
        confirmButton = {
            Button(
                onClick = StartListeningClick(isListening, isTrialActive, context, speechRecognizer, status, handleCommand, recognizedText),
                enabled = !readIsProcessing(isProcessing),
            ) { ListenButtonLabel(isListening)(this) }
        },
        dismissButton = {
            TextButton(onClick = VoiceDialogDismissAction(onDismiss, isProcessing, isListening)) {
                Text(stringResource(R.string.close))
            }
        },
    )
}

/** Starts one recognition; its final result goes to [handleCommand]. */
internal fun startListening(
    canUsePremium: Boolean,
    context: Context,
    speechRecognizer: SpeechRecognizer?,
    status: MutableState<String>,
    isListening: MutableState<Boolean>,
    handleCommand: (String) -> Unit,
    recognizedText: MutableState<String>,
) {
    // The guards run in order: premium, recognizer availability, then microphone permission. The
    // first one that fails sets its status message and returns without starting to listen.
    when {
        !canUsePremium -> return setStatus(status, context.getString(R.string.premium_required_hint))
        speechRecognizer == null -> return setStatus(status, context.getString(R.string.voice_not_available))
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ->
            return setStatus(status, context.getString(R.string.voice_permission_required))
    }
    // The recognizer is non-null here because the when returned on null. The listener is set on
    // every start, so its callbacks write this call's state holders.
    speechRecognizer!!.setRecognitionListener(object : RecognitionListener {
        override fun onResults(results: Bundle?) {
            isListening.value = false
            // Takes the first hypothesis; a missing bundle or list gives empty text.
            val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
            setRecognizedText(recognizedText, text)
            // A blank result shows the unknown-command status instead of running a command.
            if (text.isBlank()) setStatus(status, context.getString(R.string.voice_unknown)) else handleCommand(text)
        }

        override fun onPartialResults(partialResults: Bundle?) {
            // Partial hypotheses only update the text field and never trigger a command.
            partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.let { setRecognizedText(recognizedText, it) }
        }

        override fun onError(error: Int) {
            // Every error code shows the same generic message. Clearing isListening lets the
            // button and dismissal work again.
            isListening.value = false
            setStatus(status, context.getString(R.string.voice_error_generic))
        }

        // The remaining callbacks are required by the interface and do nothing.
        override fun onReadyForSpeech(params: Bundle?) = Unit
        override fun onBeginningOfSpeech() = Unit
        override fun onRmsChanged(rmsdB: Float) = Unit
        override fun onBufferReceived(buffer: ByteArray?) = Unit
        override fun onEndOfSpeech() = Unit
        override fun onEvent(eventType: Int, params: Bundle?) = Unit
    })
    // Set before recognition starts, so repeat taps and dismissal stay blocked until onResults or
    // onError clears it.
    isListening.value = true
    setStatus(status, context.getString(R.string.voice_listening))
    // Uses the free-form model with a fixed zh-CN language. Partial results are enabled, which is
    // what feeds onPartialResults.
    speechRecognizer.startListening(
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true),
    )
}

/**
 * The accessors below are used by this file and by the action classes in the package.
 */
internal fun readIsListening(isListening: MutableState<Boolean>): Boolean = isListening.value

internal fun readIsProcessing(isProcessing: MutableState<Boolean>): Boolean = isProcessing.value

internal fun setIsProcessing(isProcessing: MutableState<Boolean>, value: Boolean) {
    isProcessing.value = value
}

internal fun setStatus(status: MutableState<String>, value: String) {
    status.value = value
}

internal fun setRecognizedText(recognizedText: MutableState<String>, value: String) {
    recognizedText.value = value
}

internal fun readFamilyCode(familyCode: State<String>): String = familyCode.value
