package com.peldarix.screentimeguardian

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.ui.ScreenTimeGuardianNav
import com.peldarix.screentimeguardian.ui.theme.ScreenTimeGuardianTheme
import com.peldarix.screentimeguardian.update.AppUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The failure is logged and then rethrown, so a Compose setup error still crashes the
        // activity but leaves a tagged log entry.
        try {
            setContent {
                ScreenTimeGuardianTheme {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        ScreenTimeGuardianNav(
                            activity = this@MainActivity,
                            prefs = AppPreferences(applicationContext),
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "setContent failed", e)
            throw e
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returning from background, so the update check can fire
        // repeatedly; IO keeps it off the main thread and the scope cancels it when the activity
        // is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            AppUpdate.check(this@MainActivity)
        }
    }

    companion object {
        private const val TAG = "MainActivity"
    }
}
