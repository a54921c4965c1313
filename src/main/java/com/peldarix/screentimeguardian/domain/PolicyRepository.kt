/*
 * Fetches a device's policy from the API, caches the whole response as JSON in AppPreferences
 * along with its unlock rate limit and a server clock offset, and reads that cached JSON back into
 * typed values. fetchAndStorePolicy writes what parsePolicyFromJson and parseSelectionPackages
 * later read, and both parsers expect the top-level "policy" and "selection" objects of that
 * stored response. Errors come back as Result.failure, null or an empty set rather than as thrown
 * exceptions.
 */
package com.peldarix.screentimeguardian.domain

import com.peldarix.screentimeguardian.data.api.DevicePolicyResponse
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.api.ScreenTimePolicy
import com.peldarix.screentimeguardian.data.api.TimeComponents
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.Instant
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PolicyRepository(private val preferences: AppPreferences) {

    private val gson = Gson()

    /** Fetches policy from server and persists it. Runs on the IO dispatcher. */
    suspend fun fetchAndStorePolicy(deviceId: String): Result<DevicePolicyResponse> = withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.getDevicePolicy(deviceId)
            if (!response.isSuccessful) {
                // A non-success status returns before anything is stored, so the previously cached
                // policy stays in place; the message falls back to "HTTP <code>".
                return@withContext Result.failure(Exception(response.message() ?: "HTTP ${response.code()}"))
            }
            val body = response.body() ?: return@withContext Result.failure(Exception("Empty response"))
            // The body is cached first, so an exception in the later rate-limit step still returns
            // failure even though the JSON is already stored.
            preferences.setPolicyJson(gson.toJson(body))
            body.unlockRequestRateLimit?.let { rl ->
                preferences.setUnlockRateLimit(rl.maxRequests, rl.windowMinutes)
            }
            body.serverTime?.takeIf { it.isNotEmpty() }?.let { serverIso ->
                try {
                    // Expects an ISO-8601 instant; a parse failure skips both the offset and the
                    // trust flag, leaving their earlier stored values.
                    val serverMs = Instant.parse(serverIso).toEpochMilli()
                    val localMs = System.currentTimeMillis()
                    // Positive when the server is ahead: server 10:05:00 and local 10:00:00 give
                    // 300000 ms.
                    val offsetMs = serverMs - localMs
                    preferences.setServerTimeOffsetMs(offsetMs)
                    // 300000 ms meets the five-minute threshold and marks the clock untrusted,
                    // while 299000 ms does not.
                    preferences.setClockUntrusted(abs(offsetMs) >= 5 * 60 * 1000L)
                } catch (_: Exception) { /* ignore parse or store error */ }
            }
            Result.success(body)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Parses policy from cached JSON. */
    fun parsePolicyFromJson(json: String): ScreenTimePolicy? {
        return try {
            // Gson reads untyped JSON numbers as Double, which is why every numeric field below
            // goes through Number and toInt.
            val map = gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type) as? Map<*, *> ?: return null
            val policyMap = map["policy"] as? Map<*, *> ?: return null
            // A missing blocked window defaults to 00:00–00:00 rather than failing the parse.
            val start = policyMap["blockedStart"] as? Map<*, *> ?: mapOf("hour" to 0, "minute" to 0)
            val end = policyMap["blockedEnd"] as? Map<*, *> ?: mapOf("hour" to 0, "minute" to 0)
            ScreenTimePolicy(
                dailyLimitMinutes = (policyMap["dailyLimitMinutes"] as? Number)?.toInt() ?: 0,
                blockedStart = TimeComponents(
                    hour = (start["hour"] as? Number)?.toInt() ?: 0,
                    minute = (start["minute"] as? Number)?.toInt() ?: 0
                ),
                blockedEnd = TimeComponents(
                    hour = (end["hour"] as? Number)?.toInt() ?: 0,
                    minute = (end["minute"] as? Number)?.toInt() ?: 0
                ),
                forceLocked = policyMap["forceLocked"] as? Boolean,
                unlockUntil = policyMap["unlockUntil"] as? String,
                eyeRestIntervalMinutes = (policyMap["eyeRestIntervalMinutes"] as? Number)?.toInt(),
                eyeRestRestMinutes = (policyMap["eyeRestRestMinutes"] as? Number)?.toInt(),
                timeZoneIdentifier = policyMap["timeZoneIdentifier"] as? String
            )
        } catch (_: Exception) {
            // Any malformed JSON or Gson error yields null instead of a partial policy.
            null
        }
    }

    fun parseSelectionPackages(json: String): Set<String> {
        return try {
            val map = gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type) as? Map<*, *> ?: return emptySet()
            // Non-string package entries are dropped and duplicates collapse in the set.
            val selection = map["selection"] as? Map<*, *> ?: return emptySet()
            ((selection["packages"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()).toSet()
        } catch (_: Exception) {
            emptySet()
        }
    }
}
