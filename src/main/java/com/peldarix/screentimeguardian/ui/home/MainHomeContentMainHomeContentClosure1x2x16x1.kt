package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x16x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Closes the setup prompt only, without opening the rule settings.
     */
    override fun invoke() = viewModel.closeAdjustRulesSetupPassword()
}
