/*
 * Filters accessibility events down to Settings window changes whose text names this app, then
 * checks the stored role off the main thread and opens the overlay with the guard-settings reason
 * only for a child device. The role check runs in a coroutine on this service's IO scope, which
 * onDestroy cancels.
 */
package com.peldarix.screentimeguardian.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.ui.lock.LockOverlayActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * On a child device, covers the system settings page of this app (where the guard could be turned
 * off or the app stopped) with the lock overlay.
 */
class GuardAccessibilityService : AccessibilityService() {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later events; cancelled
     * in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        if (event.packageName?.toString() != SETTINGS_PACKAGE) return
        val appName = getString(R.string.app_name)
        // event.text holds the window's text pieces; null pieces never match, so a Settings window
        // that doesn't name the app is ignored before any preference read.
        if (event.text.none { it?.contains(appName) == true }) return
        scope.launch {
            // The role is read only after the cheap filters above pass; any role other than
            // "child", including an empty one, leaves the window alone.
            if (AppPreferences(applicationContext).role.first() != "child") return@launch
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context, not an activity.
            startActivity(
                Intent(applicationContext, LockOverlayActivity::class.java)
                    .putExtra(LockOverlayActivity.EXTRA_LOCK_REASON, LockOverlayActivity.REASON_GUARD_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }

    override fun onInterrupt() = Unit

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private companion object {
        const val SETTINGS_PACKAGE = "com.android.settings"
    }
}
