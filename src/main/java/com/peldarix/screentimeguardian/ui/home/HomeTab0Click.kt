/*
 * Click handler that writes index 0 into the shared parent tab state.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.runtime.MutableIntState

internal class HomeTab0Click(private val parentTab: MutableIntState) : () -> Unit {
    override fun invoke() {
        setParentTab(parentTab, 0)
    }
}
