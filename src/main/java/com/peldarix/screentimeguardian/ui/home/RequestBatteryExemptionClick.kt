package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import com.peldarix.screentimeguardian.service.PermissionHelper

/**
 * Only forwards to PermissionHelper; the outcome is not observed by this handler.
 */
internal class RequestBatteryExemptionClick(
    private val context: Context,
) : () -> Unit {
    /**
     * Asks the system to exempt the app from battery optimizations; the user may still refuse.
     */
    override fun invoke() {
        PermissionHelper.requestIgnoreBatteryOptimizations(context)
    }
}
