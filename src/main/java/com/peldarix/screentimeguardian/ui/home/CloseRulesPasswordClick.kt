package com.peldarix.screentimeguardian.ui.home

/** Closes the rules password prompt and opens the child rule settings. */
internal class CloseRulesPasswordClick(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() {
        // The prompt closes first, then the child rule settings open, in that order.
        viewModel.closeAdjustRulesPassword()
        viewModel.openChildRuleSettings()
    }
}
