/*
 * Function object that closes the more menu first, then calls openSetupPasswordOnly on the view
 * model.
 */
package com.peldarix.screentimeguardian.ui.home

private class OpenSetupPasswordOnlyAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeMoreMenu()
        viewModel.openSetupPasswordOnly()
    }
}
