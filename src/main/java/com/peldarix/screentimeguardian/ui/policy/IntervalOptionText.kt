package com.peldarix.screentimeguardian.ui.policy

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

/**
 * Each option shows only its number of minutes, using the same format as the interval label.
 */
internal class IntervalOptionText internal constructor(
    private val option: Int
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(stringResource(R.string.minutes_format, option))
    }
}
