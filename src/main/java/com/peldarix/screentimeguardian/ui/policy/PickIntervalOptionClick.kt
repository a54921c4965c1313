package com.peldarix.screentimeguardian.ui.policy

/**
 * Tap handler for one interval option. The option value is fixed at construction, so each menu
 * item needs its own instance.
 */
internal class PickIntervalOptionClick internal constructor(
    private val option: Int,
    private val eyeRestIntervalMinutes: androidx.compose.runtime.MutableIntState,
    private val intervalDropdownExpanded: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    /**
     * Picking an option stores it and then closes the dropdown, so a single tap finishes the
     * choice.
     */
    override fun invoke() {
        eyeRestIntervalMinutes.intValue = option
        intervalDropdownExpanded.value = false
    }
}
