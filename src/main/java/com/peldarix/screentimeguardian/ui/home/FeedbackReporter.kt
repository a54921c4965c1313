/*
 * Wraps the createFeedback call and turns its outcome into a Result that callers can check.
 */
package com.peldarix.screentimeguardian.ui.home

import com.peldarix.screentimeguardian.data.api.FeedbackBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends one feedback report to the backend (createFeedback). */
object FeedbackReporter {
    suspend fun submit(
        category: String,
        content: String,
        contactEmail: String?,
        appVersion: String?,
        osVersion: String?,
        deviceId: String,
        familyCode: String,
        platform: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The call runs on the IO dispatcher whatever the caller's dispatcher is. An empty
            // deviceId or familyCode is sent as null rather than as an empty string; all other
            // fields go through unchanged.
            val response = RetrofitClient.apiService.createFeedback(
                FeedbackBody(
                    platform, category, content, appVersion, osVersion,
                    deviceId.takeIf { it.isNotEmpty() }, familyCode.takeIf { it.isNotEmpty() }, contactEmail,
                ),
            )
            // A non-2xx response becomes a failure whose message is "HTTP" plus the status code,
            // for example "HTTP 500". An exception from the call becomes a failure carrying that
            // exception.
            if (response.isSuccessful) Result.success(Unit) else Result.failure(Exception("HTTP ${response.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
