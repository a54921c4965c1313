/*
 * Decides, one observation at a time, whether an eye-rest lock should apply, as a pure function
 * from presence, time and the previous State to a Result holding the next State. tick handles the
 * disabled case and a running lock itself and hands every other case to evaluate. evaluate
 * measures continuous use from sessionStartMs and starts a lock once the interval is reached.
 * Callers must store the returned state and pass it into the next tick, because the object keeps
 * no state of its own.
 */
package com.peldarix.screentimeguardian.domain

/**
 * 目の休憩強制を決定する純粋ロジック（テスト可能）。
 *
 * - 連続使用が intervalMinutes に達すると restMinutes 後を unlockAtMs とする休憩ロックを開始
 * - unlockAtMs > 0 かつ nowMs < unlockAtMs の間は休憩ロック中
 * - 休憩ロックは nowMs >= unlockAtMs で自動解除
 * - 前回観測から STALE_GAP_MS を超えて間が空いた場合はセッションを新たに開始する
 *
 * intervalMinutes <= 0 は本ロジック無効（休憩は強制しない）。状態はリセットされ、
 * すでに unlockAtMs が設定されていた場合は justEnded を返すので、
 * OFF にしてもロックが残らない。
 */
object EyeRestSession {

    /**
     * A gap of more than 120,000 ms between IN_CONTROLLED observations counts as a break, so the
     * next observation starts a new session.
     */
    const val STALE_GAP_MS = 2 * 60 * 1000L

    enum class Presence { IN_CONTROLLED, OUTSIDE, UNKNOWN }

    /**
     * A zero in any field means unset; for example, unlockAtMs 0 means no rest lock.
     */
    data class State(
        val sessionStartMs: Long = 0L,
        val lastSeenMs: Long = 0L,
        val unlockAtMs: Long = 0L
    )

    data class Result(
        val state: State,
        val shouldLock: Boolean,
        val justStarted: Boolean,
        val justEnded: Boolean
    )

    /**
     * 休憩ロック中（nowMs < unlockAtMs）は状態を変えずにロックを継続する。
     * nowMs >= unlockAtMs でロックを解除し、セッションを数え直す。
     */
    fun tick(
        presence: Presence,
        nowMs: Long,
        state: State,
        intervalMinutes: Int,
        restMinutes: Int
    ): Result {
        if (intervalMinutes <= 0) {
            // ended is true for any non-zero unlockAtMs, even one already in the past.
            val ended = state.unlockAtMs > 0L
            return Result(State(), shouldLock = false, justStarted = false, justEnded = ended)
        }

        // 目の解除タイマー経過
        if (state.unlockAtMs > 0L && nowMs >= state.unlockAtMs) {
            // evaluate is told to drop the old session fields, so after a rest the first
            // observation can only start a new session and cannot lock again at once.
            return evaluate(
                presence = presence,
                nowMs = nowMs,
                prev = state,
                intervalMinutes = intervalMinutes,
                restMinutes = restMinutes,
                freshStateOverride = true
            )
        }

        // まだ休憩中
        if (state.unlockAtMs > 0L && nowMs < state.unlockAtMs) {
            // During a lock the state is returned unchanged, so presence is ignored and lastSeenMs
            // does not advance until unlockAtMs passes.
            return Result(state, true, false, false)
        }

        return evaluate(presence, nowMs, state, intervalMinutes, restMinutes, freshStateOverride = false)
    }

    private fun evaluate(
        presence: Presence,
        nowMs: Long,
        prev: State,
        intervalMinutes: Int,
        restMinutes: Int,
        freshStateOverride: Boolean
    ): Result {
        // 休憩明けはセッションをリセットし、それ以外は prev の start/lastSeen を引き継ぐ
        val sessionStart = if (freshStateOverride) 0L else prev.sessionStartMs
        val lastSeen = if (freshStateOverride) 0L else prev.lastSeenMs

        // Only IN_CONTROLLED counts as use. UNKNOWN keeps the session, so use continues if the
        // next reading comes within the stale gap of the last IN_CONTROLLED one; OUTSIDE discards
        // the session.
        if (presence != Presence.IN_CONTROLLED) {
            // UNKNOWN なら状態を保持し、OUTSIDE ならリセットする
            val next = if (presence == Presence.UNKNOWN) {
                State(sessionStartMs = sessionStart, lastSeenMs = lastSeen, unlockAtMs = 0L)
            } else {
                State()
            }
            return Result(next, shouldLock = false, justStarted = false, justEnded = freshStateOverride)
        }

        // セッション未開始、または前回観測から間が空きすぎた場合は新しいセッションを開始
        if (sessionStart == 0L || lastSeen == 0L ||
            (nowMs - lastSeen) > STALE_GAP_MS
        ) {
            // Example: lastSeen 1,000,000 and now 1,121,000 give a gap of 121,000 ms, which
            // exceeds STALE_GAP_MS, so the session restarts at now and earlier use no longer
            // counts.
            return Result(
                State(sessionStartMs = nowMs, lastSeenMs = nowMs, unlockAtMs = 0L),
                shouldLock = false,
                justStarted = false,
                justEnded = freshStateOverride
            )
        }

        // onMs is measured from sessionStartMs, so short gaps between observations count as use.
        // Example: with a start of 5,000,000 and an interval of 20 (1,200,000 ms), the first tick
        // at 6,200,000 or later locks.
        val onMs = nowMs - sessionStart
        val intervalMs = intervalMinutes * 60_000L
        if (onMs >= intervalMs) {
            // 連続使用が interval に達したので restMinutes（最低 1 分）の休憩ロックを開始する
            val restMs = restMinutes.coerceAtLeast(1) * 60_000L
            // A restMinutes of 0 or below still gives a one-minute lock; for example, now
            // 6,200,000 gives unlockAtMs 6,260,000.
            return Result(
                State(sessionStartMs = nowMs, lastSeenMs = nowMs, unlockAtMs = nowMs + restMs),
                shouldLock = true,
                justStarted = true,
                justEnded = freshStateOverride
            )
        }

        // Below the interval only lastSeenMs moves forward, and sessionStartMs keeps the original
        // start.
        return Result(
            State(sessionStartMs = sessionStart, lastSeenMs = nowMs, unlockAtMs = 0L),
            shouldLock = false,
            justStarted = false,
            justEnded = freshStateOverride
        )
    }
}
