/*
 * Click handler that asks for the parent password when a non-empty hash is stored, and otherwise
 * opens the setup wizard.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.State

internal class ParentPasswordOrWizardClick(
    private val viewModel: HomeViewModel,
    private val parentPasswordHash: State<String>,
) : () -> Unit {
    override fun invoke() {
        if (getParentPasswordHash(parentPasswordHash).isNotEmpty()) {
            viewModel.openVerifyPassword()
        } else {
            viewModel.openWizard()
        }
    }
}
