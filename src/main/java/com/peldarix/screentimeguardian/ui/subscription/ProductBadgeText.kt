/*
 * A composable that draws the badge string as small label text, coloured to sit on the theme's
 * primary colour.
 */
package com.peldarix.screentimeguardian.ui.subscription

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProductBadgeText(
    private val badge: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = badge,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
