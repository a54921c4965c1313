/*
 * Closes the rule-adjustment password setup prompt, then opens the child rule settings.
 */
package com.peldarix.screentimeguardian.ui.home

internal class SkipSetupAndEnterRulesAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() { viewModel.closeAdjustRulesSetupPassword(); viewModel.openChildRuleSettings() }
}
