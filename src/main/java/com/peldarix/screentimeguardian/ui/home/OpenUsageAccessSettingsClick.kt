package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import com.peldarix.screentimeguardian.service.PermissionHelper

internal class OpenUsageAccessSettingsClick(
    private val context: Context,
) : () -> Unit {
    /**
     * Opens the usage-access settings screen; any change only shows when the user returns.
     */
    override fun invoke() {
        PermissionHelper.openUsageStatsSettings(context)
    }
}
