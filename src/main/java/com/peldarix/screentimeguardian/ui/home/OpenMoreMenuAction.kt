package com.peldarix.screentimeguardian.ui.home

internal class OpenMoreMenuAction(private val viewModel: HomeViewModel) : () -> Unit {
    /**
     * Opens the more menu; closing happens through closeMoreMenu elsewhere.
     */
    override fun invoke() = viewModel.openMoreMenu()
}
