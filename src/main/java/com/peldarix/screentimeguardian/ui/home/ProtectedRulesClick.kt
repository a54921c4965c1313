/*
 * Click handler with the same branching as ParentPasswordOrWizardClick: a stored non-empty
 * password hash opens verification, and an empty one opens the wizard.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.State

internal class ProtectedRulesClick(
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
