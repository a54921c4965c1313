/*
 * Restarts monitoring after the device boots, after the user unlocks it, or after this package is
 * replaced. Other broadcasts are ignored. For the three it accepts, it tells UsageStatsService on
 * an IO coroutine to start if this is a child device and to schedule its watchdog.
 */
package com.peldarix.screentimeguardian.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (
            action != Intent.ACTION_BOOT_COMPLETED &&
            action != Intent.ACTION_USER_UNLOCKED &&
            action != Intent.ACTION_MY_PACKAGE_REPLACED
        ) {
            return
        }
        // goAsync keeps the broadcast alive after onReceive returns. The finally block's finish
        // releases it whether the calls succeed or throw.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                UsageStatsService.startIfChildDevice(context)
                UsageStatsService.scheduleWatchdog(context)
            } catch (error: Exception) {
                Log.w(TAG, "boot start failed", error)
            } finally {
                pending.finish()
            }
        }
    }

    private companion object {
        const val TAG = "PW-Boot"
    }
}
