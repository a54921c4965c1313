package com.peldarix.screentimeguardian.ui.home

/**
 * A no-op action for a slot that must take a callback but has nothing to do.
 */
internal object ChildRequiredStepsChildRequiredStepsClosure2x1x9 : () -> Unit {
    override fun invoke() = Unit
}
