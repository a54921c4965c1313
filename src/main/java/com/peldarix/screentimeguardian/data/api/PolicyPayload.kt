/*
 * Groups a daily minute limit, a blocked start-end window, lock state and optional eye-rest
 * minutes.
 */
package com.peldarix.screentimeguardian.data.api

data class PolicyPayload(
    val dailyLimitMinutes: Int,
    val blockedStart: TimeComponents,
    val blockedEnd: TimeComponents,
    val forceLocked: Boolean,
    val unlockUntil: String?,
    val eyeRestIntervalMinutes: Int? = null,
    val eyeRestRestMinutes: Int? = null
)
