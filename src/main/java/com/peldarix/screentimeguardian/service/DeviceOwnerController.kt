package com.peldarix.screentimeguardian.service

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.util.Log

/**
 * Device Owner anti-tamper hardening.
 *
 * Everything here is gated on isDeviceOwner(): when the app is NOT the
 * device owner, every call is a safe no-op.
 *
 * What it locks down:
 *  - uninstall blocked
 *  - safe boot restricted
 *  - our AccessibilityService is kept enabled WITHOUT the user needing
 *    to enable it in Settings
 */
object DeviceOwnerController {

    private const val TAG = "PW-DeviceOwner"

    fun isDeviceOwner(context: Context): Boolean {
        // A missing policy service is treated as not being device owner.
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager
            ?: return false
        return dpm.isDeviceOwnerApp(context.packageName)
    }

    /** Apply hardening policies if we are the device owner. Idempotent. */
    fun applyIfOwner(context: Context) {
        // Returns before any policy call when this package is not the device owner.
        if (!isDeviceOwner(context)) return
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val admin = ComponentName(context, ScreenTimeDeviceAdminReceiver::class.java)
        // The first failing call skips every later step. The exception is logged and not rethrown,
        // so a partial application is possible.
        try {
            // Block uninstall of our package.
            dpm.setUninstallBlocked(admin, context.packageName, true)
            // Block booting into safe mode.
            dpm.addUserRestriction(admin, android.os.UserManager.DISALLOW_SAFE_BOOT)
            // Make sure the guard accessibility service stays on. As the
            // device owner we can enable it without user consent.
            enableAccessibility(context)
        } catch (error: Exception) {
            Log.w(TAG, "apply device owner policies failed", error)
        }
    }

    private fun enableAccessibility(context: Context) {
        val target = ComponentName(context, GuardAccessibilityService::class.java)
            .flattenToString()
        val current = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        ) ?: ""
        // When the target is already listed, the list is written back unchanged and only the
        // master switch is set. Entries are split on ':' and compared ignoring case.
        if (current.split(':').any { it.equals(target, ignoreCase = true) }) {
            Settings.Secure.putString(
                context.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                current,
            )
            Settings.Secure.putInt(context.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
            return
        }
        // An empty or absent setting gets just the target, so the stored list never starts with a
        // ':'.
        val updated = if (current.isEmpty()) target else "$current:$target"
        Settings.Secure.putString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            updated,
        )
        Settings.Secure.putInt(context.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
    }
}
