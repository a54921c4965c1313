/*
 * Tests PolicyExecutor's rules on ScreenTimePolicy values and plain inputs, with no Android or
 * backend involved. policy() builds a policy with a 30-minute limit, a 0:00–0:00 blocked period
 * (equal ends, so none), no force lock and no unlock window. Local times come from at() on one
 * fixed day. Unlock windows are ISO instants placed relative to now.
 */
package com.peldarix.screentimeguardian.domain

import com.peldarix.screentimeguardian.data.api.ScreenTimePolicy
import com.peldarix.screentimeguardian.data.api.TimeComponents
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PolicyExecutorTest {
    private val game = "com.game"
    private val controlled = setOf(game)

    private fun policy(
        limit: Int = 30,
        start: Pair<Int, Int> = 0 to 0,
        end: Pair<Int, Int> = 0 to 0,
        forceLocked: Boolean? = false,
        unlockUntil: String? = null,
    ) = ScreenTimePolicy(limit, TimeComponents(start.first, start.second), TimeComponents(end.first, end.second), forceLocked, unlockUntil)

    /**
     * A fixed day, so the results do not depend on when the test runs.
     */
    private fun at(h: Int, m: Int) = LocalDateTime.of(2026, 12, 13, h, m)

    @Test
    fun blockedPeriodAcrossMidnightCoversLateEveningAndEarlyMorning() {
        val night = policy(start = 22 to 0, end = 7 to 0)
        // A 22:00 to 7:00 period wraps past midnight. 23:30 and 6:59 fall inside it; 7:00 is
        // outside, so the end is exclusive.
        assertTrue(PolicyExecutor.inBlockedPeriod(night, now = at(23, 30)))
        assertTrue(PolicyExecutor.inBlockedPeriod(night, now = at(6, 59)))
        assertFalse(PolicyExecutor.inBlockedPeriod(night, now = at(7, 0)))
        assertFalse(PolicyExecutor.inBlockedPeriod(night, now = at(12, 0)))
        // equal ends mean no blocked period at all
        assertFalse(PolicyExecutor.inBlockedPeriod(policy(start = 9 to 0, end = 9 to 0), now = at(9, 0)))
    }

    @Test
    fun dailyLimitLocksOnlyControlledAppsOnceUsed() {
        val p = policy(limit = 30)
        // The limit is in minutes and usage in seconds: 30 × 60 = 1800. So 1799 seconds stays open
        // and 1800 locks.
        assertFalse(PolicyExecutor.shouldLock(p, controlled, game, 1799))
        assertTrue(PolicyExecutor.shouldLock(p, controlled, game, 1800))
        // An app outside the controlled set is never locked by the daily limit, whatever its
        // usage.
        assertFalse(PolicyExecutor.shouldLock(p, controlled, "com.other", 5000))
        // A limit of 0 means no daily limit.
        assertFalse(PolicyExecutor.shouldLock(policy(limit = 0), controlled, game, 99_999))
        assertEquals("dailyLimit", PolicyExecutor.primaryLockReasonWhenLocked(p, controlled, game, 1800))
    }

    @Test
    fun unlockWindowOpensEverythingButForceLock() {
        val until = Instant.now().plusSeconds(600).toString()
        // An unlock window 10 minutes ahead opens a controlled app even after 5000 seconds of use.
        // A force lock still locks an uncontrolled app with no use inside that window.
        assertFalse(PolicyExecutor.shouldLock(policy(unlockUntil = until), controlled, game, 5000))
        assertTrue(PolicyExecutor.shouldLock(policy(forceLocked = true, unlockUntil = until), controlled, "com.other", 0))
        val expired = Instant.now().minusSeconds(60).toString()
        // A window that ended a minute ago has no effect, so the daily limit locks again.
        assertTrue(PolicyExecutor.shouldLock(policy(unlockUntil = expired), controlled, game, 5000))
    }

    @Test
    fun untrustedClockLocksControlledAppsEvenInsideAnUnlockWindow() {
        val p = policy(limit = 0, unlockUntil = Instant.now().plusSeconds(600).toString())
        // With the clock untrusted, a controlled app locks despite having no limit and an open
        // window; an uncontrolled app stays open.
        assertTrue(PolicyExecutor.shouldLock(p, controlled, game, 0, clockUntrusted = true))
        assertFalse(PolicyExecutor.shouldLock(p, controlled, "com.other", 0, clockUntrusted = true))
    }

    @Test
    fun fiveWrongPasswordsLockOutForFiveMinutes() {
        // Four failures give no lockout. The fifth locks until now + 300000 ms, which is five
        // minutes.
        assertNull(PolicyExecutor.passwordLockoutUntilMs(4, 1_000L))
        assertEquals(1_000L + 300_000L, PolicyExecutor.passwordLockoutUntilMs(5, 1_000L))
    }

    @Test
    fun localExtensionIsFifteenMinutesCappedAtEndOfDay() {
        val zone = ZoneOffset.UTC
        // From 10:00 the local unlock runs 15 minutes, to 10:15. From 23:50 it would pass
        // midnight, so it is capped at 23:59:59 in the given zone. A parent's later unlock at
        // 12:00 is kept over 10:15.
        assertEquals("2026-12-13T10:15:00Z",
            PolicyExecutor.computeUnlockUntilForDailyLimitLocalUnlock(null, zone, Instant.parse("2026-12-13T10:00:00Z")))
        assertEquals("2026-12-13T23:59:59Z",
            PolicyExecutor.computeUnlockUntilForDailyLimitLocalUnlock(null, zone, Instant.parse("2026-12-13T23:50:00Z")))
        // a later unlock from the parent is kept
        assertEquals("2026-12-13T12:00:00Z",
            PolicyExecutor.computeUnlockUntilForDailyLimitLocalUnlock("2026-12-13T12:00:00Z", zone, Instant.parse("2026-12-13T10:00:00Z")))
    }
}
