package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import com.peldarix.screentimeguardian.service.PermissionHelper

internal class OpenOverlaySettingsClick(
    private val context: Context,
) : () -> Unit {
    /**
     * Opens the overlay-permission settings; the grant happens outside the app.
     */
    override fun invoke() {
        PermissionHelper.openOverlaySettings(context)
    }
}
