/*
 * Function object that, when invoked, calls closeMoreMenu on the view model.
 */
package com.peldarix.screentimeguardian.ui.home

private class CloseMoreMenuAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeMoreMenu()
    }
}
