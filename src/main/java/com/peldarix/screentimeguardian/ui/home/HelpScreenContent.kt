package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.Composable

/** Help slot content; closing the screen is forwarded to the view model. */
private class HelpScreenContent(private val role: String, private val viewModel: HomeViewModel) : @Composable () -> Unit {
    /**
     * Read when composed, so the close callback calls closeHelp() on the view model given at
     * construction.
     */
    @Composable override fun invoke() = run {
        val role = role
        val viewModel = viewModel
        HelpScreen(
        role = role,
        onClose = { viewModel.closeHelp() },
    )
    }
}
