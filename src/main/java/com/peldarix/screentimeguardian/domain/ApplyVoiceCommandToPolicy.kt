/*
 * Applies one parsed voice command to a device's screen-time policy. It reads the current policy
 * and package selection from the server, builds a new policy for the command, and writes it back
 * with the same selection. It then reads the policy again and caches the JSON in preferences.
 * Every failure is returned as Result.failure and is not thrown.
 */
package com.peldarix.screentimeguardian.domain

import com.peldarix.screentimeguardian.data.api.PolicyPayload
import com.peldarix.screentimeguardian.data.api.PutPolicyBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Applies a voice command to the device's policy on the server, then caches the refreshed policy locally.
 */
internal class ApplyVoiceCommandToPolicy(
    private val deviceId: String,
    private val command: VoiceCommandEngine.Command,
    private val preferences: AppPreferences,
) : suspend (CoroutineScope) -> Result<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        // An empty device id fails before any network call.
        if (deviceId.isEmpty()) return Result.failure(IllegalStateException("No child device selected"))
        val api = RetrofitClient.apiService
        val loaded = try {
            // A failed read ends here, so the server policy is never overwritten with defaults; a
            // successful read with no body falls back to them.
            val resp = api.getDevicePolicy(deviceId).let { if (it.isSuccessful) it.body() else return Result.failure(HttpException(it)) }
            // A successful read with no body still yields a full selection: an empty package list
            // tagged "android", so the PUT below always carries one.
            val policy = resp?.policy ?: ScreenTimePolicyDefaults.defaultPolicy()
            val selection = resp?.selection ?: mapOf("packages" to emptyList<String>(), "source" to "android")
            policy to selection
        } catch (e: Exception) {
            return Result.failure(e)
        }

        val (oldPolicy, selection) = loaded
        // Each branch copies the old policy and changes only the lock fields or the daily limit,
        // so every other field is written back unchanged; Unknown returns before anything is
        // written.
        val newPolicy = when (command) {
            VoiceCommandEngine.Command.LockNow -> oldPolicy.copy(forceLocked = true, unlockUntil = null)
            is VoiceCommandEngine.Command.AllowTime -> {
                val now = LocalDateTime.now()
                var until = now.plusMinutes(command.minutes.toLong())
                val eod = LocalDateTime.of(now.toLocalDate(), ScreenTimePolicyDefaults.defaultEndOfDay())
                // The grant is capped at today's end of day: at 20:30, 120 minutes gives 22:30,
                // but with a 21:00 end of day the result is 21:00.
                if (until.isAfter(eod)) until = eod
                // The local time is resolved in the system zone and sent as a UTC ISO-8601
                // instant.
                val iso = until.atZone(ZoneId.systemDefault()).toInstant().toString()
                oldPolicy.copy(forceLocked = false, unlockUntil = iso)
            }
            VoiceCommandEngine.Command.Unlock -> oldPolicy.copy(forceLocked = false, unlockUntil = null)
            VoiceCommandEngine.Command.FocusMode -> {
                // Focus mode can only lower the limit: 90 with a default of 60 becomes 60, while
                // 30 stays 30.
                val cap = ScreenTimePolicyDefaults.defaultPolicy().dailyLimitMinutes
                oldPolicy.copy(
                    dailyLimitMinutes = minOf(oldPolicy.dailyLimitMinutes, cap),
                    forceLocked = false,
                    unlockUntil = null,
                )
            }
            is VoiceCommandEngine.Command.LockApp -> oldPolicy.copy(forceLocked = true, unlockUntil = null)
            VoiceCommandEngine.Command.Unknown -> return Result.failure(IllegalArgumentException("Unknown command"))
        }

        return try {
            api.putDevicePolicy(
                deviceId,
                PutPolicyBody(
                    policy = PolicyPayload(
                        dailyLimitMinutes = newPolicy.dailyLimitMinutes,
                        blockedStart = newPolicy.blockedStart,
                        blockedEnd = newPolicy.blockedEnd,
                        forceLocked = newPolicy.forceLocked ?: false,
                        unlockUntil = newPolicy.unlockUntil,
                        eyeRestIntervalMinutes = newPolicy.eyeRestIntervalMinutes,
                        eyeRestRestMinutes = newPolicy.eyeRestRestMinutes,
                    ),
                    selection = selection,
                ),
            )
            // The re-read caches what the server stored; if it fails, the cache is left as it was
            // and the call still succeeds.
            val fresh = api.getDevicePolicy(deviceId)
            if (fresh.isSuccessful) {
                fresh.body()?.let { preferences.setPolicyJson(Gson().toJson(it)) }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
