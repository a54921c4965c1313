package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

/** 休息时长下拉菜单内容：每个休息时长选项一项。 */
internal fun RestDropdownOptions(
    eyeRestRestMinutes: androidx.compose.runtime.MutableIntState,
    restDropdownExpanded: androidx.compose.runtime.MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    EYE_REST_REST_OPTIONS.forEach { option ->
        DropdownMenuItem(
            text = { Text(stringResource(R.string.minutes_format, option)) },
            onClick = remember(option) {
                // 选中后改写 eyeRestRestMinutes 并关闭下拉
                {
                    // Writing the MutableIntState triggers recomposition of the rest-minutes
                    // button label, so it shows the new value without further wiring.
                    eyeRestRestMinutes.intValue = option
                    // Collapse the menu after the value is written so the choice is always applied
                    // before the dropdown closes.
                    restDropdownExpanded.value = false
                }
            },
        )
    }
}
