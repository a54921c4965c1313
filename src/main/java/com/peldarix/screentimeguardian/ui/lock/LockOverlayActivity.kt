/*
 * Shows a full-screen Compose lock screen that appears over the device lock screen, keeps the
 * display on and plays a locked sound when created. It works with LockOverlayWindow: while this
 * activity is resumed the window overlay is hidden, and when it pauses without permission to
 * leave, the overlay is shown again. The allowLeave flag is set by the content's exit callback and
 * by dismissIfShowing before finishing, so onPause does not bring the overlay back. The companion
 * keeps the live instance and a visibility flag so other code can dismiss it.
 */
package com.peldarix.screentimeguardian.ui.lock

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.SoundFeedbackService
import com.peldarix.screentimeguardian.ui.theme.ScreenTimeGuardianTheme

private const val TAG = "PW-LockActivity"

class LockOverlayActivity : ComponentActivity() {
    /**
     * Set to true only just before a deliberate finish and read in onPause; it can be written from
     * another thread through dismissIfShowing.
     */
    @Volatile
    var allowLeave = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate, intent=${intent}, flags=${intent?.flags}")
        // Registers this instance for dismissIfShowing; a newer instance replaces an older one
        // here.
        current = this
        isVisible = true
        allowLeave = false

        // API 27 and later use the activity methods, while older releases need the deprecated
        // window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        SoundFeedbackService.play(applicationContext, SoundFeedbackService.SoundType.CHILD_LOCKED)

        val preferences = AppPreferences(applicationContext)
        // Null when the launching intent carries no reason; it is passed to the content unchanged.
        val lockReason = intent?.getStringExtra(EXTRA_LOCK_REASON)
        setContent {
            ScreenTimeGuardianTheme {
                LockOverlayContent(
                    {
                        // Set before hide and finish so the onPause caused by finishing does not
                        // show the window overlay again.
                        allowLeave = true
                        try {
                            LockOverlayWindow.hide(this)
                        } catch (_: Exception) {
                        }
                        finish()
                    },
                    preferences,
                    lockReason,
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // Hide the window-based lock overlay when this Activity is in foreground
        try {
            LockOverlayWindow.hide(this)
        } catch (_: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        // isFinishing covers finishes where allowLeave was not set.
        if (allowLeave || isFinishing) return
        // If this Activity is going to background, re-show the window overlay
        try {
            LockOverlayWindow.show(this, AppPreferences(applicationContext))
        } catch (_: Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        // The identity check keeps a late onDestroy from an older instance from clearing a newer
        // instance's registration.
        if (current === this) {
            current = null
            isVisible = false
        }
    }

    companion object {
        const val EXTRA_LOCK_REASON = "pw_lock_reason"
        const val REASON_GUARD_SETTINGS = "guardSettings"

        @Volatile
        private var current: LockOverlayActivity? = null

        var isVisible: Boolean = false

        /**
         * Can be called from any thread: it sets allowLeave at once, then hides the overlay and
         * finishes on the UI thread. It returns early when no instance is registered.
         */
        fun dismissIfShowing() {
            val activity = current ?: return
            activity.allowLeave = true
            activity.runOnUiThread {
                try {
                    LockOverlayWindow.hide(activity)
                } catch (_: Exception) {
                }
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
        }
    }
}
