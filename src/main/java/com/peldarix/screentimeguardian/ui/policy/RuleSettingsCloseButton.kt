package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

/**
 * Dismiss button content; clicking it only calls onDismiss and changes no state itself.
 */
internal class RuleSettingsCloseButton internal constructor(
    private val onDismiss: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // onDismiss is passed through unchanged, so the caller decides what closing does.
        TextButton(onClick = onDismiss) {
            Text(stringResource(R.string.close))
        }
    }
}
