/*
 * Closes the eye-rest interval dropdown by writing false to its shared expanded state.
 */
package com.peldarix.screentimeguardian.ui.policy

internal class CloseIntervalDropdownClick internal constructor(
    private val intervalDropdownExpanded: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        intervalDropdownExpanded.value = false
    }
}
