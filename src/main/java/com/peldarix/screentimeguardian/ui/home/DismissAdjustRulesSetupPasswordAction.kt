/*
 * Click handler forwarding to the view model's closeAdjustRulesSetupPassword.
 */
package com.peldarix.screentimeguardian.ui.home

internal class DismissAdjustRulesSetupPasswordAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeAdjustRulesSetupPassword()
}
