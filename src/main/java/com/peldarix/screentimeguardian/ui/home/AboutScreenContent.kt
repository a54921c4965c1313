package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.Composable

/** About slot content; closing the screen is forwarded to the view model. */
private class AboutScreenContent(private val viewModel: HomeViewModel) : @Composable () -> Unit {
    /**
     * Each composition builds a close callback that only forwards to closeAbout(); no state is
     * held here.
     */
    @Composable override fun invoke() = run {
        val viewModel = viewModel
        AboutScreen(
        onClose = { viewModel.closeAbout() },
    )
    }
}
