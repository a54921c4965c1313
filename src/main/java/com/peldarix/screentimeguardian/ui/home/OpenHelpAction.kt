/*
 * Function object that closes the more menu, then calls openHelp, on the view model.
 */
package com.peldarix.screentimeguardian.ui.home

private class OpenHelpAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeMoreMenu()
        viewModel.openHelp()
    }
}
