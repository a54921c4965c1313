/*
 * A composable close icon button that passes each click to the dismiss callback it was built with.
 */
package com.peldarix.screentimeguardian.ui.subscription

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class PaywallCloseButton(
    private val onDismiss: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onDismiss) {
            // The null content description gives the icon no accessibility label of its own.
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }
    }
}
