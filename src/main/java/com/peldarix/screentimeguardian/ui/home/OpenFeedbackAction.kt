/*
 * Function object that closes the more menu, then calls openFeedback, on the view model.
 */
package com.peldarix.screentimeguardian.ui.home

private class OpenFeedbackAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeMoreMenu()
        viewModel.openFeedback()
    }
}
