package com.peldarix.screentimeguardian.update

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.requestAppUpdateInfo
import com.peldarix.screentimeguardian.BuildConfig
import com.peldarix.screentimeguardian.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Updates come from the store this build is for (BuildConfig.FLAVOR "googleplay"), through Play's
 * in-app update: downloaded in the background, installed once downloaded.
 */
object AppUpdate {
    /** The store's update service; a test hands in Play's testing manager instead. */
    internal var managerFor: (Context) -> AppUpdateManager = { AppUpdateManagerFactory.create(it) }

    suspend fun check(activity: Activity) {
        if (BuildConfig.FLAVOR != "googleplay") return
        val manager = managerFor(activity.applicationContext)
        val info = try {
            manager.requestAppUpdateInfo()
        } catch (_: Exception) {
            return // no store to ask on this device
        }
        withContext(Dispatchers.Main) {
            when {
                info.installStatus() == InstallStatus.DOWNLOADED -> manager.completeUpdate()
                info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                    manager.registerListener(progressToasts(activity, manager))
                    manager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))
                }
            }
        }
    }

    /** Tells the user once that the download started, or that it failed; installs when downloaded. */
    private fun progressToasts(context: Context, manager: AppUpdateManager) = object : InstallStateUpdatedListener {
        private var told = false

        override fun onStateUpdate(state: com.google.android.play.core.install.InstallState) {
            when (state.installStatus()) {
                InstallStatus.DOWNLOADING -> if (!told) {
                    told = true
                    Toast.makeText(context, R.string.update_downloading, Toast.LENGTH_SHORT).show()
                }
                InstallStatus.DOWNLOADED -> {
                    manager.unregisterListener(this)
                    manager.completeUpdate()
                }
                InstallStatus.FAILED -> {
                    manager.unregisterListener(this)
                    Toast.makeText(context, R.string.update_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
