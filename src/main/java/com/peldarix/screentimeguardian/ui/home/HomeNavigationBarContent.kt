/*
 * Row of three bottom navigation items that share one parentTab int state. Each item shows as
 * selected when the state equals its index 0, 1 or 2, and its click writes that index.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

/** Bottom navigation items that switch the parent tab. */
internal class HomeNavigationBarContent(
    private val parentTab: MutableIntState,
) {
    @Composable
    operator fun RowScope.invoke() {
        // If parentTab holds a value outside 0 to 2, no item shows as selected.
        NavigationBarItem(selected = getParentTab(parentTab) == 0, onClick = remember { HomeTab0Click(parentTab) }, icon = homeNavIcon0, label = homeNavLabel0)
        NavigationBarItem(selected = getParentTab(parentTab) == 1, onClick = remember { HomeTab1Click(parentTab) }, icon = homeNavIcon1, label = homeNavLabel1)
        NavigationBarItem(selected = getParentTab(parentTab) == 2, onClick = remember { HomeTab2Click(parentTab) }, icon = homeNavIcon2, label = homeNavLabel2)
    }
}
