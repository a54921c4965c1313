package com.peldarix.screentimeguardian

import android.app.Application
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.DeviceOwnerController
import com.peldarix.screentimeguardian.service.SoundFeedbackService
import com.peldarix.screentimeguardian.service.UsageStatsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ScreenTimeGuardianApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs synchronously before the background work, so sound feedback is ready when onCreate
        // returns.
        SoundFeedbackService.init(this)

        // Remaining startup work runs in the background on the IO dispatcher.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                // Order matters: the client is synced from preferences before the services that
                // may call the backend start.
                RetrofitClient.syncFromPreferences(AppPreferences(this@ScreenTimeGuardianApp))
                UsageStatsService.startIfChildDevice(this@ScreenTimeGuardianApp)
                DeviceOwnerController.applyIfOwner(this@ScreenTimeGuardianApp)
            } catch (e: Exception) {
                android.util.Log.w("PW-App", "monitor start failed", e)
            }
        }
    }
}
