/*
 * Supplies the fallback policy and the end-of-day time, 23:59:59, used by the domain code.
 */
package com.peldarix.screentimeguardian.domain

import com.peldarix.screentimeguardian.data.api.ScreenTimePolicy
import com.peldarix.screentimeguardian.data.api.TimeComponents
import java.time.LocalTime

/**
 * Shared default policy values.
 */
object ScreenTimePolicyDefaults {
    fun defaultPolicy() = ScreenTimePolicy(
        dailyLimitMinutes = 120,
        blockedStart = TimeComponents(hour = 22, minute = 0),
        blockedEnd = TimeComponents(hour = 7, minute = 0),
        forceLocked = false,
        unlockUntil = null,
        eyeRestIntervalMinutes = null,
        eyeRestRestMinutes = null
    )

    fun defaultEndOfDay(): LocalTime = LocalTime.of(23, 59, 59)
}
