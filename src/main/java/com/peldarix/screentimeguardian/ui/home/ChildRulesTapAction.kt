/*
 * A tap handler that acts only for the "child" role; for every other role a tap does nothing.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ChildRulesTapAction(
    private val role: String,
    private val viewModel: HomeViewModel,
    private val parentPasswordHash: State<String>,
    private val showChildRulesByParent: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        when {
            // The hash is read at tap time. A non-empty hash routes through the password prompt,
            // while an empty one shows the rules directly.
            role == "child" && parentPasswordHash.value.isNotEmpty() -> viewModel.openAdjustRulesPassword()
            role == "child" -> showChildRulesByParent.value = true
        }
    }
}
