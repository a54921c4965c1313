package com.peldarix.screentimeguardian.ui.home

/**
 * A no-op action for a slot that must take a callback but has nothing to do.
 */
internal object NoOpStepClick : () -> Unit {
    override fun invoke() = Unit
}
