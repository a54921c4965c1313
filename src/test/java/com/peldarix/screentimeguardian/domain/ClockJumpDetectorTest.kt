package com.peldarix.screentimeguardian.domain

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ClockJumpDetectorTest {
    /**
     * One minute in milliseconds, so the cases read in minutes.
     */
    private val min = 60_000L

    @Test
    fun wallClockMovedAgainstTheMonotonicClockIsTampering() {
        // With no earlier pair there is nothing to compare, so a first reading is never judged
        // tampered.
        assertFalse(ClockJumpDetector.isTampered(10 * min, 5 * min, null, null))
        // both advanced 10 minutes
        assertFalse(ClockJumpDetector.isTampered(20 * min, 15 * min, 10 * min, 5 * min))
        // wall clock set 6 minutes ahead
        assertTrue(ClockJumpDetector.isTampered(26 * min, 15 * min, 10 * min, 5 * min))
        // set back 5 minutes
        assertTrue(ClockJumpDetector.isTampered(10 * min, 10 * min, 10 * min, 5 * min))
        // monotonic clock restarted (a reboot since the last pair) can't be judged
        assertFalse(ClockJumpDetector.isTampered(20 * min, 1 * min, 10 * min, 5 * min))
    }

    @Test
    fun clockBeforeInstallTimeIsARollback() {
        // The shown cases tolerate 50 s behind the install time and treat 100 s behind as a
        // rollback.
        assertTrue(ClockJumpDetector.isInstallRolledBack(nowMs = 100_000L, installedAtMs = 200_000L))
        assertFalse(ClockJumpDetector.isInstallRolledBack(nowMs = 150_000L, installedAtMs = 200_000L))
        assertFalse(ClockJumpDetector.isInstallRolledBack(nowMs = 1L, installedAtMs = 0L))
    }
}
