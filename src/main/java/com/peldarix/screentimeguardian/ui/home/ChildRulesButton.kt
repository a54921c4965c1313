/*
 * Compose text button that hides the child rules by writing false into the shared
 * showChildRulesByParent state through a ChildRulesDismissClick.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Text button that hides the child rules. */
internal class ChildRulesButton(private val showChildRulesByParent: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Without keys, remember builds the click handler only once for this call site.
        TextButton(onClick = remember { ChildRulesDismissClick(showChildRulesByParent) }) { Text(childRulesButtonText()) }
    }
}
