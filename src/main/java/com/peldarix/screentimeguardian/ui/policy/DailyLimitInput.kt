package com.peldarix.screentimeguardian.ui.policy

internal class DailyLimitInput internal constructor(
    private val dailyLimit: androidx.compose.runtime.MutableIntState
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Empty or non-numeric input, such as "" or "12a", sets the limit to 0 rather than keeping
        // the previous value.
        dailyLimit.intValue = it.toIntOrNull() ?: 0
    }
}
