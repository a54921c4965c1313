package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

/**
 * Shows this option's minutes through the minutes_format string resource.
 */
internal class ExtendOptionLabel(private val minutes: Int) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(text = stringResource(id = R.string.minutes_format, minutes))
    }
}
