/*
 * Reports whether each permission a child device relies on is granted (usage access via app ops,
 * overlay, device admin, battery-optimisation exemption, the accessibility guard, notifications)
 * and opens the matching settings page. Every page is opened through start, which adds
 * FLAG_ACTIVITY_NEW_TASK and turns a missing or refused activity into false instead of an
 * exception. A failed open falls back to the app's details page, and if that fails too, to the
 * application list with a toast explaining what to do.
 */
package com.peldarix.screentimeguardian.service

import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.peldarix.screentimeguardian.R

/**
 * Checks of the permissions a child device needs, read live from the system, and the settings
 * pages where the user grants them.
 */
object PermissionHelper {

    fun hasUsageStatsPermission(context: Context): Boolean {
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // unsafeCheckOpNoThrow takes over from API 29 (Q); older releases use the deprecated
        // checkOpNoThrow with the same arguments.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        } else {
            @Suppress("DEPRECATION")
            ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        }
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, where the user hasn't decided yet,
        // reads as not granted, as does MODE_IGNORED.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    fun hasOverlayPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    fun isDeviceAdmin(context: Context): Boolean {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // Checks the same receiver component that requestDeviceAdmin asks the user to activate.
        return dpm.isAdminActive(ComponentName(context, ScreenTimeDeviceAdminReceiver::class.java))
    }

    fun isIgnoringBatteryOptimizations(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

    /** The guard service is listed among the enabled ones (entries split on ':', case ignored). */
    fun isAccessibilityEnabled(context: Context): Boolean {
        val target = ComponentName(context, GuardAccessibilityService::class.java).flattenToString()
        // The setting is a colon-separated list of flattened component names; an unset value
        // becomes an empty string, which matches nothing.
        val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).orEmpty()
        return enabled.split(':').any { it.equals(target, ignoreCase = true) }
    }

    fun notificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun openUsageStatsSettings(context: Context) = open(context, Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))

    fun openOverlaySettings(context: Context) =
        open(context, Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri(context)))

    fun openAccessibilitySettings(context: Context) = open(context, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))

    fun requestDeviceAdmin(context: Context) = open(
        context,
        Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
            .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName(context, ScreenTimeDeviceAdminReceiver::class.java))
            .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_explanation)),
    )

    fun requestIgnoreBatteryOptimizations(context: Context) =
        open(context, Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri(context)))

    /** The app's own page in the system settings; the app list, with a hint, where it can't open. */
    fun openAppDetailsSettings(context: Context) {
        // Returns as soon as the details page opens, so no toast is shown on the normal path.
        if (start(context, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context)))) return
        val listed = start(context, Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
        // listed true means the app list opened instead (fallback hint); false means neither page
        // opened (failed hint).
        val hint = if (listed) R.string.app_details_fallback_hint else R.string.app_details_failed_hint
        Toast.makeText(context, context.getString(hint), Toast.LENGTH_LONG).show()
    }

    /** The brand's own autostart manager where it has one, else the app's details page. */
    fun openAutostartSettings(context: Context) {
        val component = OemSetupGuide.autostartComponent(OemSetupGuide.brandOf(Build.MANUFACTURER, Build.BRAND))
        // A null component (brand OTHER) and a failed start (the manager missing on this build or
        // not launchable) both end on the app details page.
        if (component == null || !start(context, Intent().setComponent(component))) openAppDetailsSettings(context)
    }

    private fun packageUri(context: Context) = Uri.parse("package:${context.packageName}")

    private fun open(context: Context, intent: Intent) {
        // Every settings page that can't open falls back to the app details page, which may itself
        // fall back to the app list.
        if (!start(context, intent)) openAppDetailsSettings(context)
    }

    /**
     * ActivityNotFoundException covers an intent no activity handles and SecurityException one
     * this app may not launch; any other exception still propagates to the caller.
     */
    private fun start(context: Context, intent: Intent): Boolean = try {
        // NEW_TASK lets a non-activity context start the page; addFlags changes the passed intent
        // itself.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (_: ActivityNotFoundException) {
        false
    } catch (_: SecurityException) {
        false
    }
}
