/*
 * Function object that, when invoked, calls the view model's closeAdjustRulesPassword.
 */
package com.peldarix.screentimeguardian.ui.home

private class CloseAdjustRulesPasswordAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeAdjustRulesPassword()
    }
}
