/*
 * Click handler setting currentStep to safeStep + 1, capped at totalSteps, e.g. safeStep 3 of 3
 * stays 3; repeated clicks give the same step.
 */
package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.runtime.MutableIntState

internal class AdvanceWizardStepClick(
    private val safeStep: Int,
    private val totalSteps: Int,
    private val currentStep: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        currentStep.intValue = (safeStep + 1).coerceAtMost(totalSteps)
    }
}
