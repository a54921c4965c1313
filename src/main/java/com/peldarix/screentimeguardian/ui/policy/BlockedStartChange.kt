/*
 * A function object given to a time picker; it stores the picked hour and minute into the
 * blocked-period start states.
 */
package com.peldarix.screentimeguardian.ui.policy

internal class BlockedStartChange internal constructor(
    private val blockedStartHour: androidx.compose.runtime.MutableIntState,
    private val blockedStartMinute: androidx.compose.runtime.MutableIntState
) : (Int, Int) -> Unit {
    override fun invoke(h: Int, m: Int) {
        blockedStartHour.intValue = h
        blockedStartMinute.intValue = m
    }
}
