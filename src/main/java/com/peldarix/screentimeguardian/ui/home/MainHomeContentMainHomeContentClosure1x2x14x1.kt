package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x14x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Closes the prompt only; the rule settings stay closed here.
     */
    override fun invoke() = viewModel.closeAdjustRulesPassword()
}
