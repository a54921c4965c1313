/*
 * Click handler that hides the child rules by writing false into the shared showChildRulesByParent
 * state.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableState

/** Dismisses the child rules view. */
internal class ChildRulesDismissClick(private val showChildRulesByParent: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowChildRulesByParent(showChildRulesByParent, false)
    }
}
