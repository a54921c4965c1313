/*
 * Function object that, when invoked, calls closeFeedback on the view model.
 */
package com.peldarix.screentimeguardian.ui.home

private class CloseFeedbackAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeFeedback()
    }
}
