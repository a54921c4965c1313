/*
 * Composable text button with a fixed label that closes the more menu through the view model.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class MoreMenuCloseButton(
    private val viewModel: HomeViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on viewModel, remember reuses one click lambda across recompositions and rebuilds
        // it only when viewModel changes.
        val onClick = remember(viewModel) { { viewModel.closeMoreMenu() } }
        TextButton(onClick = onClick) { Text("关闭") }
    }
}
