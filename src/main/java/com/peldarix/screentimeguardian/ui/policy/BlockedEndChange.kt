/*
 * A function object given to a time picker; it stores the picked hour and minute into the
 * blocked-period end states.
 */
package com.peldarix.screentimeguardian.ui.policy

internal class BlockedEndChange internal constructor(
    private val blockedEndHour: androidx.compose.runtime.MutableIntState,
    private val blockedEndMinute: androidx.compose.runtime.MutableIntState
) : (Int, Int) -> Unit {
    override fun invoke(h: Int, m: Int) {
        blockedEndHour.intValue = h
        blockedEndMinute.intValue = m
    }
}
