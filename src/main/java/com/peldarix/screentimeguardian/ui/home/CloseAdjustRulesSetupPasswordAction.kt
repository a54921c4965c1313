/*
 * Function object that, when invoked, calls the view model's closeAdjustRulesSetupPassword.
 */
package com.peldarix.screentimeguardian.ui.home

private class CloseAdjustRulesSetupPasswordAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeAdjustRulesSetupPassword()
    }
}
