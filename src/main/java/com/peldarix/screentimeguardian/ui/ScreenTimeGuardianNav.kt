package com.peldarix.screentimeguardian.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.ui.home.HomeScreen

/** The app's one screen: the home page for the stored role, device and family. */
@Composable
fun ScreenTimeGuardianNav(activity: ComponentActivity, prefs: AppPreferences) {
    // Until the first read arrives, role, device and family are all empty, so HomeScreen briefly
    // receives blanks.
    val role by prefs.role.collectAsState(initial = "")
    val deviceId by prefs.deviceId.collectAsState(initial = "")
    val familyCode by prefs.familyCode.collectAsState(initial = "")
    HomeScreen(activity, prefs, role, deviceId, familyCode)
}
