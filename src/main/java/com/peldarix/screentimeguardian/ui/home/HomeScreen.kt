/*
 * Passes its context, preferences, role, device id and family code unchanged to MainHomeContent,
 * adding nothing of its own.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.runtime.Composable
import com.peldarix.screentimeguardian.data.local.AppPreferences

@Composable
fun HomeScreen(context: Context, preferences: AppPreferences, currentRole: String, deviceId: String, familyCode: String){
    MainHomeContent(context, preferences, currentRole, deviceId, familyCode)
}
