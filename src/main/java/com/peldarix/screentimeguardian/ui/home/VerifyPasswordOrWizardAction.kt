/*
 * Opens password verification when a non-empty parent password hash is stored, and otherwise opens
 * the wizard.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.State

internal class VerifyPasswordOrWizardAction(
    private val viewModel: HomeViewModel,
    private val parentPasswordHash: State<String>
) : () -> Unit {
    override fun invoke() {
        if (parentPasswordHash.value.isNotEmpty()) viewModel.openVerifyPassword() else viewModel.openWizard()
    }
}
