package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.runtime.MutableIntState

/**
 * Tap handler that makes this option's minutes the selected extension.
 */
internal class SelectedExtendOptionClick(
    private val minutes: Int,
    private val selectedExtendMinutes: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Only writes the state; readers of selectedExtendMinutes recompose with the new choice.
        selectedExtendMinutes.intValue = minutes
    }
}
