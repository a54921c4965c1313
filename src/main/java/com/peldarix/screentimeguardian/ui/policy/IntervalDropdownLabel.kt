package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

internal class IntervalDropdownLabel internal constructor(
    private val eyeRestIntervalMinutes: androidx.compose.runtime.MutableIntState
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The label and the formatted minutes are separate resources joined with ": ", so the
        // separator is not localized.
        Text(
            stringResource(R.string.eye_rest_interval_label) + ": " +
                stringResource(R.string.minutes_format, eyeRestIntervalMinutes.intValue)
        )
    }
}
