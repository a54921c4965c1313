package com.peldarix.screentimeguardian.ui.home

internal class MainHomeContentMainHomeContentClosure1x2x15x1(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * The setup prompt closes first, then the rule settings open.
     */
    override fun invoke() { viewModel.closeAdjustRulesSetupPassword(); viewModel.openChildRuleSettings() }
}
