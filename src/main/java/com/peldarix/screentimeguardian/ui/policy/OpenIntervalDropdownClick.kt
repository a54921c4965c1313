package com.peldarix.screentimeguardian.ui.policy

internal class OpenIntervalDropdownClick internal constructor(
    private val intervalDropdownExpanded: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    /**
     * Opens the interval dropdown; the dismiss and option handlers are what close it again.
     */
    override fun invoke() {
        intervalDropdownExpanded.value = true
    }
}
