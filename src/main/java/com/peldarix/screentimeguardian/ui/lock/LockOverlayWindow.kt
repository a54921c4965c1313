/*
 * Shows and removes a full-screen TextView added directly to the WindowManager as an application
 * overlay. show records that a cover is wanted, then reads the cached policy and the server time
 * offset in a main-thread coroutine to pick the title. It adds the view only if the cover is still
 * wanted and none is attached. hide clears that wish and removes any attached view. The wanted
 * flag and the view reference are the state the two calls share, so a hide that arrives before the
 * coroutine finishes stops the view from being added.
 */
package com.peldarix.screentimeguardian.ui.lock

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.PolicyExecutor
import com.peldarix.screentimeguardian.domain.PolicyRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * A full-screen window over other apps that stands in for LockOverlayActivity while the activity
 * is pushed to the background. Its title comes from the cached policy; a tap brings the lock
 * screen back. Needs the overlay permission; without it, show does nothing.
 */
object LockOverlayWindow {
    /**
     * The cover currently attached, or null; set only after addView returns and cleared by hide
     * before removeView.
     */
    private var view: View? = null
    /**
     * Volatile so a write from hide is seen by a show coroutine that is still waiting on its
     * reads.
     */
    @Volatile private var wanted = false

    fun show(context: Context, preferences: AppPreferences) {
        // Without overlay permission, show returns before setting wanted, so nothing is queued.
        if (!Settings.canDrawOverlays(context)) return
        wanted = true
        // The application context is used so the view and its click handler do not hold on to an
        // activity context.
        val app = context.applicationContext
        // A new scope is created for each call and is not tied to any lifecycle, so the coroutine
        // finishes on its own.
        CoroutineScope(Dispatchers.Main).launch {
            val json = preferences.policyJson.first()
            val policy = PolicyRepository(preferences).parsePolicyFromJson(json)
            val reason = PolicyExecutor.inferLockReasonFromFetchedPolicy(policy, preferences.serverTimeOffsetMs.first())
            // Checked after the suspending reads: a hide during them has set wanted to false, and
            // a second show finds view already set, because both run on the main thread with no
            // suspension between this check and the assignment below. At most one cover is added.
            if (!wanted || view != null) return@launch
            val cover = TextView(app).apply {
                text = app.getString(lockReasonTitle(reason))
                textSize = 22f
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setBackgroundColor(app.getColor(R.color.brand_dark))
                // A tap reopens LockOverlayActivity with the same reason; NEW_TASK is needed
                // because the start comes from the application context.
                setOnClickListener {
                    app.startActivity(
                        Intent(app, LockOverlayActivity::class.java)
                            .putExtra(LockOverlayActivity.EXTRA_LOCK_REASON, reason)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                }
            }
            // TYPE_APPLICATION_OVERLAY is the window type the overlay permission checked above
            // allows. Neither FLAG_NOT_FOCUSABLE nor FLAG_NOT_TOUCHABLE is set, so the cover takes
            // key and touch input instead of the app beneath it.
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.OPAQUE,
            )
            (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(cover, params)
            view = cover
        }
    }

    fun hide(context: Context) {
        // Clearing wanted first makes a show still waiting on its reads skip adding the view.
        wanted = false
        val cover = view ?: return
        // The reference is dropped before removeView, so a second hide returns early instead of
        // removing the same view twice.
        view = null
        (context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(cover)
    }
}
