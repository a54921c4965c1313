/*
 * Function object that closes the more menu, then calls openAbout, on the view model.
 */
package com.peldarix.screentimeguardian.ui.home

private class OpenAboutAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeMoreMenu()
        viewModel.openAbout()
    }
}
