/*
 * Reports this device's service health to the server. It reads the stored device id and, if there
 * is one, builds a PutDeviceHealthBody from the notification check and PermissionHelper's
 * usage-stats, overlay and device-admin checks. It then sends the body through the API client on
 * the IO dispatcher. Exceptions from the request are swallowed.
 */
package com.peldarix.screentimeguardian.domain

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.peldarix.screentimeguardian.data.api.PutDeviceHealthBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.PermissionHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * 端末のサービス稼働状態（権限・通知）をサーバーに報告する。
 */
object DeviceHealthReporter {

    /**
     * On API 33 and above, notifications depend on the runtime POST_NOTIFICATIONS grant. Below
     * that level the permission does not exist, so the app-level enabled flag from
     * NotificationManager is used instead.
     */
    private fun notificationsOk(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .areNotificationsEnabled()
        }
    }

    /**
     * 現在のサービス稼働状態を報告する。deviceId が未登録なら何もしない（失敗は無視）。
     */
    suspend fun report(context: Context, preferences: AppPreferences) {
        // Only the current value of the deviceId flow is taken. An empty id means the device is
        // not registered, so there is nothing to report against.
        val deviceId = preferences.deviceId.first()
        if (deviceId.isEmpty()) return

        // The body is built inside this block, so the permission checks also run on the IO
        // dispatcher.
        withContext(Dispatchers.IO) {
            try {
                // Any Exception from building or sending the request is caught and dropped, so a
                // failed report is not retried here.
                RetrofitClient.apiService.putDeviceHealth(
                    deviceId,
                    PutDeviceHealthBody(
                        notificationsOk(context),
                        PermissionHelper.hasUsageStatsPermission(context),
                        PermissionHelper.hasOverlayPermission(context),
                        PermissionHelper.isDeviceAdmin(context),
                        "android",
                        "1.0.1",
                        Build.VERSION.RELEASE,
                        null,
                        null
                    )
                )
            } catch (_: Exception) { /* 失敗は無視する */ }
        }
    }
}
