package com.peldarix.screentimeguardian.ui.home

/**
 * Stateless wrapper; each call forwards straight to the view model.
 */
internal class DismissMoreMenuAction(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Dismisses the more menu; MoreMenuCloseTextButton does the same.
     */
    override fun invoke() = viewModel.closeMoreMenu()
}
