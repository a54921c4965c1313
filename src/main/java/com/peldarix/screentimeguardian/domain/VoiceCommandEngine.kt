package com.peldarix.screentimeguardian.domain

import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Parses user speech into structured intent and maps to executable Commands.
 * No match → returns Unknown (caller handles fallback).
 *
 * Pipeline: normalize → match intent (rules) → extract params → Command
 */
object VoiceCommandEngine {

    sealed class Command {
        data class LockApp(val appName: String?) : Command()
        data object LockNow : Command()
        data class AllowTime(val minutes: Int) : Command()
        data object Unlock : Command()
        data object FocusMode : Command()
        data object Unknown : Command()
    }

    data class ParsedVoiceCommand(
        val command: Command,
        val appName: String? = null,
        val minutes: Int? = null,
        /** Child name if mentioned in transcript. */
        val childDeviceName: String? = null
    )

    fun parse(text: String): Command =
        parseDetailed(text)?.command ?: Command.Unknown

    fun parseDetailed(
        text: String,
        knownChildNames: List<String> = emptyList()
    ): ParsedVoiceCommand? {
        val normalized = VoicePreprocessor.normalize(text)
        // A blank transcript gives null rather than Unknown, so parse() and parseDetailed()
        // callers see different empty results.
        if (normalized.isEmpty()) return null

        // The child name is looked up before intent matching, so it can turn a plain lock into an
        // immediate device lock.
        val childName = extractContainedChildName(normalized, knownChildNames)
        val intent = RuleBasedIntentMatcher.match(normalized) ?: return null
        val appName = NLPParser.extractAppName(normalized)
        val minutes = NLPParser.extractMinutes(normalized)

        // A child name without an app name locks that child's device right away
        val resolvedIntent = if (
            intent == VoiceIntent.LOCK_APP &&
            childName != null &&
            appName == null
        ) {
            VoiceIntent.LOCK_KID_NOW
        } else {
            intent
        }

        val command = when (resolvedIntent) {
            // LockNow carries no app name, so a lock with a child name and no app locks the whole
            // device.
            VoiceIntent.LOCK_KID_NOW -> Command.LockNow
            VoiceIntent.LOCK_APP -> Command.LockApp(appName)
            VoiceIntent.ALLOW_TIME -> {
                // A time grant with no number, or with zero or a negative number, becomes Unknown
                // instead of granting nothing; no app or child name is kept with it.
                if (minutes == null || minutes <= 0) {
                    return ParsedVoiceCommand(Command.Unknown)
                }
                Command.AllowTime(minutes)
            }
            VoiceIntent.FOCUS_MODE -> Command.FocusMode
            VoiceIntent.UNLOCK -> Command.Unlock
        }

        return ParsedVoiceCommand(command, appName, minutes, childName)
    }

    /** First known child name contained in the transcript, checked in descending sort order. */
    private fun extractContainedChildName(text: String, names: List<String>): String? {
        // Longer names sort first under a descending comparator, so "anna" wins over "ann" when
        // both appear in the transcript.
        for (name in names.sortedWith(LongestNameFirstComparator())) {
            if (name.isBlank()) continue
            // The transcript keeps its case, so the match is case-sensitive; the untrimmed name is
            // what gets returned.
            if (text.contains(name.trim())) return name
        }
        return null
    }

    /**
     * Executes a command on the IO dispatcher.
     */
    suspend fun executeOnDevice(
        deviceId: String,
        command: Command,
        preferences: AppPreferences
    ): Result<Unit> = withContext(
        Dispatchers.IO,
        ApplyVoiceCommandToPolicy(deviceId, command, preferences)
    )
}
