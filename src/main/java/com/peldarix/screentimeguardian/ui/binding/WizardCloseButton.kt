package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

/**
 * Content of the wizard's dismiss action: a text button that calls [onDismiss].
 */
internal class WizardCloseButton(
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {
    /**
     * The button's label is always the close text, so only the click handler differs between
     * instances.
     */
    @Composable
    override fun invoke() {
        // onDismiss is passed through unchanged, so a click does only what the caller supplied and
        // changes no state here.
        TextButton(
            onClick = onDismiss,
            content = { Text(stringResource(R.string.close)) },
        )
    }
}
