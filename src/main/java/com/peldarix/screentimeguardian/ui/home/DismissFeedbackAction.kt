/*
 * Click handler forwarding to the view model's closeFeedback.
 */
package com.peldarix.screentimeguardian.ui.home

internal class DismissFeedbackAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeFeedback()
}
