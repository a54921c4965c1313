package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

/** 休息时长按钮文字：标签加当前分钟数。 */
internal fun RestDropdownLabel(
    eyeRestRestMinutes: androidx.compose.runtime.MutableIntState,
): @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.eye_rest_rest_label) + ": " +
            stringResource(R.string.minutes_format, eyeRestRestMinutes.intValue)
    )
}
