package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.runtime.MutableIntState

/**
 * Tap handler that stores this option's minutes as the selected extension.
 */
internal class ExtendOptionClick(
    private val minutes: Int,
    private val selectedExtendMinutes: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selectedExtendMinutes.intValue = minutes
    }
}
