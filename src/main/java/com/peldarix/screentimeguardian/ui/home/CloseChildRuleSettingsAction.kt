/*
 * Function object that, when invoked, calls closeChildRuleSettings on the view model.
 */
package com.peldarix.screentimeguardian.ui.home

private class CloseChildRuleSettingsAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeChildRuleSettings()
    }
}
