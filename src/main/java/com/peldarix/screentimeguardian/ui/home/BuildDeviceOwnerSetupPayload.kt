/*
 * Collects three values: the device-admin receiver's flattened component name, a checksum of the
 * installed APK file and a signing checksum. It passes them, with the download URL, to
 * DeviceOwnerProvisioning.payload.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.ComponentName
import android.content.Context
import com.peldarix.screentimeguardian.service.DeviceOwnerProvisioning
import com.peldarix.screentimeguardian.service.ScreenTimeDeviceAdminReceiver
import kotlinx.coroutines.CoroutineScope
import java.io.File

/** Builds the device-owner provisioning payload, or null if any part of it fails. */
internal class BuildDeviceOwnerSetupPayload(
    private val context: Context,
    private val apkUrl: String,
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = try {
        val admin = ComponentName(context, ScreenTimeDeviceAdminReceiver::class.java).flattenToString()
        val checksum = checksumOfFile(File(context.applicationInfo.sourceDir))
        val signature = signatureChecksum(context)
        DeviceOwnerProvisioning.payload(admin, apkUrl, checksum, signature)
    } catch (e: Exception) {
        null
    }
}
