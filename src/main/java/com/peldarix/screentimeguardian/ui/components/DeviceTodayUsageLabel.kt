/*
 * Shows a single line of text with one device's usage for the current local date, fetched from the
 * API on the IO dispatcher when the label first appears or its deviceId changes. The effect sets
 * the loading text first, then replaces it with a formatted duration, the empty text or the failed
 * text, and formatUsage picks one of three resource templates from the second count.
 */
package com.peldarix.screentimeguardian.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun DeviceTodayUsageLabel(deviceId: String) {
    // Keyed on deviceId, so a new device starts from an empty string instead of showing the
    // previous device's result.
    val state = remember(deviceId) { mutableStateOf("") }
    // All strings are read here because stringResource is composable and cannot be called inside
    // the effect's coroutine.
    val loading = stringResource(R.string.usage_today_loading)
    val empty = stringResource(R.string.usage_today_empty)
    val failed = stringResource(R.string.usage_today_failed)
    val hoursMinutes = stringResource(R.string.usage_today_hours_minutes)
    val hoursOnly = stringResource(R.string.usage_today_hours)
    val minutesOnly = stringResource(R.string.usage_today_minutes)

    LaunchedEffect(deviceId) {
        state.value = loading
        val result = withContext(Dispatchers.IO) {
            try {
                val today = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
                val response = RetrofitClient.apiService.getDeviceTodayUsage(deviceId, today)
                if (!response.isSuccessful) {
                    failed
                } else {
                    // A successful response with no body counts as zero seconds, so it shows the
                    // empty text.
                    formatUsage(
                        seconds = response.body()?.todayUsageSeconds ?: 0,
                        empty = empty,
                        hoursMinutes = hoursMinutes,
                        hoursOnly = hoursOnly,
                        minutesOnly = minutesOnly,
                    )
                }
            } catch (e: Exception) {
                // Any exception from the request, such as a network error, is shown as the failed
                // text.
                failed
            }
        }
        state.value = result
    }

    // Covers the first frame before the effect has set the loading text.
    val displayed = state.value.ifBlank { loading }
    Text(
        text = displayed,
        color = MaterialTheme.colorScheme.onSurface,
        maxLines = 1,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * For example, 3725 seconds is 1 hour plus 125 seconds, which is 2 minutes, so the
 * hours-and-minutes template is used; 7200 seconds uses the hours-only template.
 */
private fun formatUsage(
    seconds: Int,
    empty: String,
    hoursMinutes: String,
    hoursOnly: String,
    minutesOnly: String,
): String {
    // Negative counts are treated as zero and so fall through to the empty text.
    val safe = max(seconds, 0)
    val hours = safe / 3600
    val minutes = (safe % 3600) / 60
    return when {
        hours > 0 && minutes > 0 -> hoursMinutes.format(hours, minutes)
        hours > 0 -> hoursOnly.format(hours)
        // Any positive usage under a minute is shown as at least one minute
        safe > 0 -> minutesOnly.format(max(minutes, 1))
        else -> empty
    }
}
