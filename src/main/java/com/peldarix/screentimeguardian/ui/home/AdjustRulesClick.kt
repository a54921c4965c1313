/*
 * Click handler that acts only when role is "child": a non-empty stored parent password hash opens
 * the password prompt, and an empty one opens password setup.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.State

internal class AdjustRulesClick(
    private val role: String,
    private val viewModel: HomeViewModel,
    private val parentPasswordHash: State<String>,
) : () -> Unit {
    override fun invoke() {
        if (role == "child" && getParentPasswordHash(parentPasswordHash).isNotEmpty()) {
            viewModel.openAdjustRulesPassword()
        } else if (role == "child") {
            viewModel.openAdjustRulesSetupPassword()
        }
    }
}
