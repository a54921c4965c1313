package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import com.peldarix.screentimeguardian.service.PermissionHelper

/**
 * Forwards to PermissionHelper; whether admin is granted is not checked here.
 */
internal class RequestDeviceAdminClick(
    private val context: Context,
) : () -> Unit {
    /**
     * Starts the device-admin request for the app's admin receiver.
     */
    override fun invoke() {
        PermissionHelper.requestDeviceAdmin(context)
    }
}
