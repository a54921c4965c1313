/*
 * Closes the setup-password screen, then opens child rule settings when flagged.
 */
package com.peldarix.screentimeguardian.ui.home

internal class FinishAdjustRulesSetupPasswordAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        // Read the flag before closing, so the branch sees its value from before
        // closeAdjustRulesSetupPassword ran.
        val opensRules = viewModel.setupPasswordOpensRules
        viewModel.closeAdjustRulesSetupPassword()
        if (opensRules) viewModel.openChildRuleSettings()
    }
}
