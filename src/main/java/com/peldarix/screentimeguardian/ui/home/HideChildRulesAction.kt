package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

internal class HideChildRulesAction(private val showChildRulesByParent: MutableState<Boolean>) : () -> Unit {
    /**
     * Clears the flag that the child-role tap sets when no password exists.
     */
    override fun invoke() { showChildRulesByParent.value = false }
}
