package com.peldarix.screentimeguardian.ui.binding

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Content of the wizard's dismiss action: a text button that calls [onDismiss].
 */
internal class RemoteBindingWizardScreenRemoteBindingWizardScreenClosure2x1(
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {
    /**
     * The button's label comes from a shared composable lambda, so only the click handler differs
     * between instances.
     */
    @Composable
    override fun invoke() {
        TextButton(
            onClick = onDismiss,
            content = `ComposableSingletons$RemoteBindingWizardScreenKt`.`lambda-2`,
        )
    }
}
