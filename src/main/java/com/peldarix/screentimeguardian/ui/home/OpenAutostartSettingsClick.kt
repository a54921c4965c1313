package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import com.peldarix.screentimeguardian.service.PermissionHelper

internal class OpenAutostartSettingsClick(
    private val context: Context,
) : () -> Unit {
    /**
     * Opens autostart settings for the device; no result comes back to this closure.
     */
    override fun invoke() {
        PermissionHelper.openAutostartSettings(context)
    }
}
