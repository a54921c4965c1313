/*
 * Decides whether the lock overlay should be shown, and which reason should title it, from a
 * ScreenTimePolicy snapshot, the foreground package and today's usage. Time checks use the device
 * clock shifted by a server offset and read wall-clock time in the policy's zone. shouldLock and
 * primaryLockReasonWhenLocked test force lock, then blocked period, then daily limit in the same
 * order, so the reason matches the decision. Only shouldLock honours the unlockUntil window. The
 * remaining helpers cover password lockout, extending an unlock after the daily limit, and day
 * boundaries.
 */
package com.peldarix.screentimeguardian.domain

import com.peldarix.screentimeguardian.data.api.ScreenTimePolicy
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * 锁屏策略判定相关的纯函数 + 常量。
 */
object PolicyExecutor {
    /**
     * The offset is added to the device clock, so a positive value moves "now" later.
     */
    fun correctedNowMs(serverTimeOffsetMs: Long = 0L): Long =
        System.currentTimeMillis() + serverTimeOffsetMs

    fun zoneOf(policy: ScreenTimePolicy?): ZoneId {
        // A null, blank or unknown zone id falls back to the system default zone instead of
        // throwing.
        val tz = policy?.timeZoneIdentifier?.trim().orEmpty()
        return if (tz.isEmpty()) {
            ZoneId.systemDefault()
        } else {
            try {
                ZoneId.of(tz)
            } catch (_: Exception) {
                ZoneId.systemDefault()
            }
        }
    }

    /**
     * 判定是否应该处于锁屏浮层。
     * clockUntrusted=true 时：受控应用直接锁定，并跳过 unlockUntil 短路；forceLocked 仍生效。
     */
    fun shouldLock(
        policy: ScreenTimePolicy?,
        controlledPackages: Set<String>,
        currentPackage: String?,
        todayUsageSeconds: Int,
        serverTimeOffsetMs: Long = 0L,
        zone: ZoneId = zoneOf(policy),
        clockUntrusted: Boolean = false,
    ): Boolean {
        val p = policy ?: return false
        val inControlled = currentPackage != null && controlledPackages.contains(currentPackage)

        // This runs before the forceLocked and unlock-window checks, so an untrusted clock locks
        // controlled apps even when an unlock window is active.
        if (clockUntrusted && inControlled) {
            // 兜底：无法判断是否处于禁用时段时，宁可强锁
            return true
        }

        if (p.forceLocked == true) return true
        // Because forceLocked was already checked, an active unlock window lifts the blocked
        // period and the daily limit but not a force lock.
        if (!clockUntrusted && isWithinUnlockWindow(p, serverTimeOffsetMs)) return false
        if (!inControlled) return false
        if (inBlockedPeriod(p, serverTimeOffsetMs, zone)) return true
        // A limit of 0 or less means no limit. For example, 60 minutes becomes 3600 seconds, and
        // 3600 seconds of usage already locks.
        if (p.dailyLimitMinutes > 0 && todayUsageSeconds >= p.dailyLimitMinutes * 60) return true
        return false
    }

    fun isWithinUnlockWindow(
        policy: ScreenTimePolicy,
        serverTimeOffsetMs: Long = 0L,
    ): Boolean {
        val iso = policy.unlockUntil?.trim().orEmpty()
        if (iso.isEmpty()) return false
        return try {
            // Any string that Instant.parse rejects counts as no window. The expiry is exclusive:
            // at exactly expiry time the window has ended.
            val expiry = Instant.parse(iso)
            val now = Instant.ofEpochMilli(correctedNowMs(serverTimeOffsetMs))
            now.isBefore(expiry)
        } catch (_: Exception) {
            false
        }
    }

    fun primaryLockReasonWhenLocked(
        policy: ScreenTimePolicy,
        controlledPackages: Set<String>,
        currentPackage: String?,
        todayUsageSeconds: Int,
        isEyeRestActive: Boolean = false,
        serverTimeOffsetMs: Long = 0L,
        zone: ZoneId = zoneOf(policy),
        clockUntrusted: Boolean = false,
    ): String {
        // The checks follow shouldLock's order, so the first matching condition names the reason.
        if (policy.forceLocked == true) return "forceLocked"
        val inControlled = currentPackage != null && controlledPackages.contains(currentPackage)
        if (inControlled && inBlockedPeriod(policy, serverTimeOffsetMs, zone)) {
            return "blockedPeriod"
        }
        if (inControlled &&
            policy.dailyLimitMinutes > 0 &&
            todayUsageSeconds >= policy.dailyLimitMinutes * 60
        ) {
            return "dailyLimit"
        }
        if (isEyeRestActive) return "eyeRest"
        // When no condition matches, the reason falls back to "dailyLimit".
        return "dailyLimit"
    }

    /**
     * The fifth failure, and any later one, yields a lockout of PASSWORD_LOCKOUT_MS (300000 ms)
     * from nowMs. Fewer failures give null.
     */
    fun passwordLockoutUntilMs(failures: Int, nowMs: Long): Long? =
        if (failures >= PASSWORD_LOCKOUT_FAILURES) nowMs + PASSWORD_LOCKOUT_MS else null

    /**
     * 日配额耗尽后本地「再给 N 分钟」语义：
     * - candidate = now + N 分钟，但不超过**当日** 23:59:59（须用 [zone]）
     * - 若存在 [existingUnlockUntilIso] 且晚于 candidate，则沿用服务端更晚时刻
     */
    fun computeUnlockUntilForDailyLimitLocalUnlock(
        existingUnlockUntilIso: String?,
        zone: ZoneId = ZoneId.systemDefault(),
        now: Instant = Instant.now(),
    ): String {
        var candidate = now.plus(UNLOCK_EXTEND_MINUTES_WHEN_DAILY_LIMIT, ChronoUnit.MINUTES)
        // The cap is the same local day's 23:59:59 in zone. For example, at 23:50 the result of
        // +15 min would be 00:05 next day, so it is clamped to 23:59:59.
        val endOfDay = now.atZone(zone).toLocalDate().atTime(23, 59, 59).atZone(zone).toInstant()
        if (candidate.isAfter(endOfDay)) {
            candidate = endOfDay
        }
        val existingStr = existingUnlockUntilIso?.trim().orEmpty()
        if (existingStr.isNotEmpty()) {
            try {
                val existing = Instant.parse(existingStr)
                // A later existing unlockUntil wins, so a local unlock never shortens a longer
                // window.
                if (candidate.isBefore(existing)) {
                    candidate = existing
                }
            } catch (_: Exception) {
                // 解析失败不影响 candidate
            }
        }
        return candidate.toString()
    }

    /**
     * 从拉取的策略快照推断锁屏原因（浮层标题用）。
     */
    fun inferLockReasonFromFetchedPolicy(
        policy: ScreenTimePolicy?,
        serverTimeOffsetMs: Long = 0L,
    ): String =
        when {
            policy?.forceLocked == true -> "forceLocked"
            // A null policy is not in a blocked period, so it yields "dailyLimit".
            inBlockedPeriod(policy, serverTimeOffsetMs, zoneOf(policy)) -> "blockedPeriod"
            else -> "dailyLimit"
        }

    fun inBlockedPeriod(
        policy: ScreenTimePolicy?,
        serverTimeOffsetMs: Long = 0L,
        zone: ZoneId = zoneOf(policy),
        now: LocalDateTime = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(correctedNowMs(serverTimeOffsetMs)),
            zone,
        ),
    ): Boolean {
        val p = policy ?: return false
        val startMin = p.blockedStart.hour * 60 + p.blockedStart.minute
        val endMin = p.blockedEnd.hour * 60 + p.blockedEnd.minute
        // Equal start and end means no blocked period at all. Only hour and minute are compared,
        // so seconds are ignored.
        if (startMin == endMin) return false
        val nowMin = now.hour * 60 + now.minute
        return if (startMin < endMin) {
            nowMin >= startMin && nowMin < endMin
        } else {
            // Here the window wraps past midnight. For example, 22:00–07:00 gives start 1320 and
            // end 420. At 23:30 (1410) or 06:59 (419) it is blocked, and at 07:00 it is not,
            // because the end is exclusive.
            nowMin >= startMin || nowMin < endMin
        }
    }

    /**
     * Returns the epoch milliseconds of the local day's start in zone. atStartOfDay picks the
     * first valid time if midnight falls in a DST gap.
     */
    fun startOfDayMs(zone: ZoneId, nowMs: Long = System.currentTimeMillis()): Long =
        Instant.ofEpochMilli(nowMs)
            .atZone(zone)
            .toLocalDate()
            .atStartOfDay(zone)
            .toInstant()
            .toEpochMilli()

    /**
     * LocalDate.toString gives the ISO yyyy-MM-dd form for the local date in zone.
     */
    fun todayDateString(zone: ZoneId = ZoneId.systemDefault(), nowMs: Long = System.currentTimeMillis()): String =
        Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate().toString()

    fun nowIsoString(): String = Instant.now().toString()

    const val PASSWORD_LOCKOUT_FAILURES = 5
    const val PASSWORD_LOCKOUT_MS = 5 * 60 * 1000L
    /** 日配额耗尽时本地解锁延长的分钟数。 */
    const val UNLOCK_EXTEND_MINUTES_WHEN_DAILY_LIMIT = 15L
}
