package com.peldarix.screentimeguardian.ui.home

/**
 * Performs no check itself; call it only after the password has been verified.
 */
internal class RulesPasswordVerifiedAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() {
        // The password prompt closes first, then the rule settings open.
        viewModel.closeAdjustRulesPassword()
        viewModel.openChildRuleSettings()
    }
}
