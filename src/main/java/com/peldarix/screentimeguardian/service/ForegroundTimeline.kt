package com.peldarix.screentimeguardian.service

/**
 * Converts raw RESUME/PAUSE events into foreground durations, clamped to a report window.
 *
 *  - per-app activity depth: overlapping/duplicate RESUME/PAUSE pairs from the same
 *    package are reference-counted so the app is only counted from its first RESUME to
 *    its matching final PAUSE;
 *  - a PAUSE before [windowStartMs] resets the package's state; a RESUME before the
 *    window opens its interval at [windowStartMs].
 */
object ForegroundTimeline {
    enum class Kind { RESUME, PAUSE }

    data class Event(val packageName: String, val kind: Kind, val timestampMs: Long)

    /**
     * Sums foreground duration of [packages] within [windowStartMs, windowEndMs], in seconds.
     *
     * Events are processed in timestamp order.
     *
     * - RESUME: ref_count += 1. When ref_count transitions 0→1, the app's foreground
     *   interval opens at max(event.timestampMs, windowStartMs).
     * - PAUSE: ref_count -= 1. When ref_count hits 0, the interval closes at
     *   min(event.timestampMs, windowEndMs) and its portion is added to the total.
     *   Earlier decrements leave the interval open.
     *
     * Intervals still open at the end count up to windowEndMs.
     *
     * Zero-length windows (windowEndMs <= windowStartMs) and an empty package set return 0.
     */
    fun usageSeconds(
        events: List<Event>,
        packages: Set<String>,
        windowStartMs: Long,
        windowEndMs: Long,
    ): Int {
        if (packages.isEmpty() || windowEndMs <= windowStartMs) return 0

        val refCountByPackage = mutableMapOf<String, Int>()
        val openSinceMsByPackage = mutableMapOf<String, Long>()
        var totalMillis = 0L

        /**
         * sortedBy is stable, so events with equal timestamps keep their input order. A PAUSE
         * listed before a RESUME at the same millisecond is applied first.
         */
        for (event in events.sortedBy { it.timestampMs }) {
            if (event.packageName !in packages) continue

            // A pause before the window drops any count and interval built up before the window,
            // so only later RESUMEs can open an interval.
            if (event.timestampMs < windowStartMs && event.kind == Kind.PAUSE) {
                // ref_count and its open interval are reset together.
                refCountByPackage[event.packageName] = 0
                openSinceMsByPackage.remove(event.packageName)
                continue
            }

            when (event.kind) {
                Kind.RESUME -> {
                    val refCount = refCountByPackage[event.packageName] ?: 0
                    if (refCount == 0) {
                        openSinceMsByPackage[event.packageName] =
                            maxOf(event.timestampMs, windowStartMs)
                    }
                    refCountByPackage[event.packageName] = refCount + 1
                }
                Kind.PAUSE -> {
                    val refCount = refCountByPackage[event.packageName] ?: 0
                    // A PAUSE with no earlier event for its package counts from windowStartMs. For
                    // a window of 1000..5000 and a lone PAUSE at 3000, that is 2000 ms. Once the
                    // package has a known state, a PAUSE with no open interval adds nothing.
                    if (refCount <= 1) {
                        // The last (or an unmatched) PAUSE closes the interval; the count
                        // never goes negative.
                        val openSince =
                            openSinceMsByPackage.remove(event.packageName)
                                ?: if (event.packageName in refCountByPackage) event.timestampMs else windowStartMs
                        // Example: a window of 1000..5000, a RESUME at 500 and a PAUSE at 6000
                        // open the interval at 1000 and close it at 5000, adding 4000 ms.
                        val closeAt = minOf(event.timestampMs, windowEndMs)
                        if (closeAt > openSince) totalMillis += closeAt - openSince
                        refCountByPackage[event.packageName] = 0
                    } else {
                        refCountByPackage[event.packageName] = refCount - 1
                    }
                }
            }
        }

        // Still-open intervals (no matching PAUSE in the window) count up to windowEndMs.
        for (openSince in openSinceMsByPackage.values) {
            // A RESUME after windowEndMs opens past the end, so its interval adds nothing.
            if (windowEndMs > openSince) totalMillis += windowEndMs - openSince
        }

        /**
         * Truncates to whole seconds, so 2999 ms gives 2. Totals above Int range overflow on
         * conversion.
         */
        return (totalMillis / 1_000L).toInt()
    }

    /**
     * Returns the package of the most recent RESUME event with a non-empty package name,
     * without any window clamping, or null if none.
     */
    fun lastForeground(events: List<Event>): String? {
        var lastPackage: String? = null
        var lastResumedAt = Long.MIN_VALUE
        for (event in events) {
            if (event.kind != Kind.RESUME) continue
            if (event.packageName.isEmpty()) continue
            // Input is not sorted here. Using >= means that on equal timestamps the event later in
            // the list wins.
            if (event.timestampMs >= lastResumedAt) {
                lastResumedAt = event.timestampMs
                lastPackage = event.packageName
            }
        }
        return lastPackage
    }
}
