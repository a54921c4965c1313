package com.peldarix.screentimeguardian.ui.home

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class MoreMenuCloseTextButton(private val viewModel: HomeViewModel) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // Keyed on viewModel, so the lambda is rebuilt only when a different view model is passed,
        // and reused across recompositions otherwise.
        val closeAction: () -> Unit = remember(viewModel) { { viewModel.closeMoreMenu() } }
        TextButton(onClick = closeAction) { Text("Close") }
    }
}
