/*
 * Renders a full-width, error-coloured text strip, but only while the current default network
 * lacks internet capability. A DisposableEffect keyed on Unit runs a connectivity check once. It
 * then registers a default-network callback that reruns the check on availability, loss and
 * capability changes. Each check writes remembered Compose state, which triggers recomposition,
 * and the callback is unregistered when the banner leaves composition.
 */
package com.peldarix.screentimeguardian.ui.components

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R

/**
 * Shows a banner when the device has no internet.
 */
@Composable
fun OfflineBanner() {
    val context = LocalContext.current
    // Starts as true so the banner stays hidden until the first check runs.
    var isOnline by remember { mutableStateOf(true) }

    DisposableEffect(Unit) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        fun check() {
            val network = cm.activeNetwork
            val caps = if (network != null) cm.getNetworkCapabilities(network) else null
            // A missing network or missing capabilities both count as offline, because a null
            // compared with true is false.
            isOnline = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
        check()

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: android.net.Network) = check()
            // On loss, check() reads activeNetwork again instead of using the lost network, so it
            // reflects whatever default network remains.
            override fun onLost(network: android.net.Network) = check()
            override fun onCapabilitiesChanged(
                network: android.net.Network,
                caps: NetworkCapabilities,
            ) = check()
        }
        cm.registerDefaultNetworkCallback(callback)

        onDispose {
            // Any exception thrown while unregistering is caught and discarded, so disposal itself
            // cannot throw.
            runCatching { cm.unregisterNetworkCallback(callback) }
        }
    }

    if (!isOnline) {
        Text(
            text = stringResource(R.string.offline_banner),
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.errorContainer)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
