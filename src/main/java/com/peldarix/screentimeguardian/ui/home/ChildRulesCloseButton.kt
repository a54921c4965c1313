/*
 * A composable lambda that draws a "Close" text button; tapping it hides the child-rules view by
 * setting the shared flag to false.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ChildRulesCloseButton(private val showChildRulesByParent: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // remember has no key, so the lambda built on first composition keeps the flag object
        // captured at that time.
        val dismissAction: () -> Unit = remember { { showChildRulesByParent.value = false } }
        TextButton(onClick = dismissAction) { Text("Close") }
    }
}
