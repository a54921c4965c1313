package com.peldarix.screentimeguardian.domain

import kotlin.math.abs

/**
 * Detects clock tampering — when the wall clock is set forward (or
 * backward) relative to the monotonic clock.
 *
 * Pure and stateless; the caller supplies both the previous and current
 * clock samples. Reports only a boolean tamper verdict.
 *
 * HOW: compare the progress of the wall clock (`now` = System.currentTimeMillis)
 * with the progress of the monotonic `SystemClock.elapsedRealtime` since the
 * last recorded pair (`lastNow`/`lastElapsed`). The monotonic stream is not
 * affected by wall-clock changes, so the wall clock should track it within
 * a tolerance.
 */
object ClockJumpDetector {

    /**
     * Tolerance between the wall-clock's progress and the monotonic
     * stream's progress: 5 minutes.
     */
    const val MAX_ABS_DRIFT_MS: Long = 5 * 60 * 1000L

    /**
     * Returns `true` when the wall clock has jumped relative to the
     * monotonic clock.
     *
     * @param nowMs current [System.currentTimeMillis]
     * @param elapsedMs current [android.os.SystemClock.elapsedRealtime]
     * @param lastNowMs last-recorded wall-clock (null or 0 = no prior sample)
     * @param lastElapsedMs last-recorded elapsedRealtime (null = no prior sample)
     */
    fun isTampered(
        nowMs: Long,
        elapsedMs: Long,
        lastNowMs: Long?,
        lastElapsedMs: Long?,
    ): Boolean {
        // No previous sample.
        if (lastNowMs == null || lastElapsedMs == null || lastNowMs <= 0L) {
            // A first sample can never be judged. The caller must store this pair so the next call
            // has something to compare against.
            return false
        }
        // elapsedRealtime went backward by more than a second relative to the prior sample: it
        // restarted at boot, so a pair saved before the reboot can't be judged.
        if (elapsedMs + 1000 < lastElapsedMs) return false

        // Example: the wall clock moves 10 min while elapsed moves 4 min, giving a 6 min drift,
        // which is flagged. A drift of exactly 5 min is also flagged.
        val wallDelta = nowMs - lastNowMs
        val elapsedDelta = elapsedMs - lastElapsedMs
        // Tampered once the drift reaches the tolerance.
        return abs(wallDelta - elapsedDelta) >= MAX_ABS_DRIFT_MS
    }

    /**
     * Install-epoch rollback: flag when the wall clock now reads more than
     * 60 s earlier than the recorded [installedAtMs].
     */
    fun isInstallRolledBack(nowMs: Long, installedAtMs: Long): Boolean =
        installedAtMs > 0L && nowMs < installedAtMs - 60_000L
}
