package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

/** Hides the child rules shown to the parent. */
internal class ShowChildRulesOffClick(private val showChildRulesByParent: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Always writes false, so tapping again leaves the rules hidden.
        setShowChildRulesByParent(showChildRulesByParent, false)
    }
}
