package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import com.peldarix.screentimeguardian.service.PermissionHelper

internal class OpenAccessibilitySettingsClick(
    private val context: Context,
) : () -> Unit {
    /**
     * Opens accessibility settings; the user has to enable the service there.
     */
    override fun invoke() {
        PermissionHelper.openAccessibilitySettings(context)
    }
}
