/*
 * Moves the wizard one step back from the step captured at construction, so step 3 becomes 2.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.runtime.MutableIntState

internal class WizardBackClick(
    private val safeStep: Int,
    private val currentStep: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        currentStep.intValue = safeStep - 1
    }
}
