package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** 护眼间隔下拉菜单内容：每个间隔选项一项。 */
internal fun IntervalDropdownOptions(
    eyeRestIntervalMinutes: androidx.compose.runtime.MutableIntState,
    intervalDropdownExpanded: androidx.compose.runtime.MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    EYE_REST_INTERVAL_OPTIONS.forEach { option ->
        DropdownMenuItem(
            text = { IntervalOptionText(option)() },
            onClick = remember(option) {
                // The click handler is remembered per option, so recomposition reuses the same
                // lambda for each item instead of building a new one; the factory receives the
                // option and both state holders it writes.
                PickIntervalOptionClick(
                    option,
                    eyeRestIntervalMinutes,
                    intervalDropdownExpanded,
                )
            },
        )
    }
}
