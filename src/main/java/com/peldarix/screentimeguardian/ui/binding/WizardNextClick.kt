/*
 * Moves the wizard one step forward from the step captured at construction, so step 3 becomes 4.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.runtime.MutableIntState

internal class WizardNextClick(
    private val safeStep: Int,
    private val currentStep: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        currentStep.intValue = safeStep + 1
    }
}
