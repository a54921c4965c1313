/*
 * Runs one parsed voice command against the device on the IO dispatcher. It then clears the
 * processing flag and writes a status message chosen from the outcome and the command type.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.VoiceCommandEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ExecuteVoiceCommand(
    private val cmd: VoiceCommandEngine.Command,
    private val context: Context,
    private val deviceId: String,
    private val preferences: AppPreferences,
    private val isProcessing: MutableState<Boolean>,
    private val status: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = withContext(Dispatchers.IO) {
            VoiceCommandEngine.executeOnDevice(deviceId, cmd, preferences)
        }
        // withContext has already returned to the caller's dispatcher, so both state writes happen
        // there and only after the command has finished.
        setIsProcessing(isProcessing, false)
        setStatus(status, if (result.isSuccess) {
            // Only a successful result gets a per-command message. FocusMode has its own text, and
            // LockApp names the app, or says the app is unknown when appName is null. Every other
            // command gets a generic success text.
            when (cmd) {
                is VoiceCommandEngine.Command.FocusMode ->
                    context.getString(R.string.voice_focus_mode_activated)
                is VoiceCommandEngine.Command.LockApp ->
                    cmd.appName?.let { context.getString(R.string.voice_app_locked, it) }
                        ?: context.getString(R.string.voice_unknown_app)
                else -> context.getString(R.string.voice_success)
            }
        } else {
            context.getString(R.string.voice_error_generic)
        })
    }
}
