/*
 * Drives EyeRestSession.tick, which takes presence, a time and the previous State and returns a
 * Result with the next State and lock flags. Every case uses a 20-minute interval and a 5-minute
 * rest. useFor copies the monitor's loop by feeding each result's state into the next tick.
 */
package com.peldarix.screentimeguardian.domain

import com.peldarix.screentimeguardian.domain.EyeRestSession.Presence.IN_CONTROLLED
import com.peldarix.screentimeguardian.domain.EyeRestSession.Presence.OUTSIDE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EyeRestSessionTest {
    private val min = 60_000L
    /**
     * A realistic epoch-millisecond start, so the test times are not near zero.
     */
    private val t0 = 1_700_000_000_000L

    /** Ticks every minute of controlled use, as the monitor does, from [start] to [end]. */
    private fun useFor(state: EyeRestSession.State, start: Long, end: Long): Pair<EyeRestSession.Result, EyeRestSession.State> {
        var s = state
        var last: EyeRestSession.Result? = null
        var t = start
        // The end is inclusive: from t0 to t0 + 20 minutes gives 21 ticks, and the last one
        // reaches the 20-minute interval.
        while (t <= end) {
            last = EyeRestSession.tick(IN_CONTROLLED, t, s, intervalMinutes = 20, restMinutes = 5)
            s = last.state
            t += min
        }
        return last!! to s
    }

    @Test
    fun twentyMinutesOfUseStartsAFiveMinuteRestThatEndsByItself() {
        // The rest starts at minute 20 and ends at 20 + 5 = 25 minutes after t0.
        val (locked, state) = useFor(EyeRestSession.State(), t0, t0 + 20 * min)
        assertTrue(locked.shouldLock && locked.justStarted)
        assertEquals(t0 + 25 * min, state.unlockAtMs)

        // Leaving the app during a rest keeps the lock and leaves the state unchanged.
        val resting = EyeRestSession.tick(OUTSIDE, t0 + 24 * min, state, 20, 5)
        assertTrue(resting.shouldLock)
        assertEquals(state, resting.state)

        // At exactly unlockAtMs the rest ends and the lock is released.
        val ended = EyeRestSession.tick(IN_CONTROLLED, t0 + 25 * min, state, 20, 5)
        assertTrue(ended.justEnded)
        assertFalse(ended.shouldLock)
    }

    @Test
    fun aLongGapOrLeavingTheAppRestartsTheCount() {
        val (_, state) = useFor(EyeRestSession.State(), t0, t0 + 15 * min)
        // A gap just over STALE_GAP_MS starts a new session at this tick, so its start equals its
        // last-seen time.
        val afterGap = EyeRestSession.tick(IN_CONTROLLED, t0 + 15 * min + EyeRestSession.STALE_GAP_MS + 1, state, 20, 5)
        assertEquals(afterGap.state.sessionStartMs, afterGap.state.lastSeenMs)
        // Leaving the controlled apps before a rest starts clears the state back to empty.
        assertEquals(EyeRestSession.State(), EyeRestSession.tick(OUTSIDE, t0 + 16 * min, state, 20, 5).state)
    }

    @Test
    fun turningEyeRestOffReleasesAnActiveRest() {
        val resting = EyeRestSession.State(1L, 1L, unlockAtMs = 10 * min)
        // An interval of 0 turns eye rest off; a rest still pending at 10 minutes is released at
        // minute 2.
        val off = EyeRestSession.tick(IN_CONTROLLED, 2 * min, resting, intervalMinutes = 0, restMinutes = 5)
        assertTrue(off.justEnded)
        assertFalse(off.shouldLock)
        assertEquals(EyeRestSession.State(), off.state)
    }
}
