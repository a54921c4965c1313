/*
 * Builds a light and a dark Material 3 color scheme from the palette and wraps content in
 * MaterialTheme with the one darkTheme selects. Outside previews it also paints the status bar
 * with that scheme's background and matches its icon contrast.
 */
package com.peldarix.screentimeguardian.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Container colors are the brand and accent at 12% alpha, so they blend over whatever surface lies
 * beneath them.
 */
private val LightColorScheme = lightColorScheme(
    primary = STGColors.Brand,
    onPrimary = Color.White,
    primaryContainer = STGColors.Brand.copy(alpha = 0.12f),
    onPrimaryContainer = STGColors.BrandDark,
    secondary = STGColors.Accent,
    onSecondary = Color.White,
    secondaryContainer = STGColors.Accent.copy(alpha = 0.12f),
    onSecondaryContainer = STGColors.Accent,
    background = STGColors.SurfaceLight,
    onBackground = STGColors.OnSurfaceLight,
    surface = Color.White,
    onSurface = STGColors.OnSurfaceLight,
    surfaceVariant = STGColors.SurfaceVariantLight,
    onSurfaceVariant = STGColors.OnSurfaceVariantLight,
    error = STGColors.Error,
    onError = Color.White,
    outline = STGColors.OutlineLight,
)

/**
 * Lighter brand and accent tints are used on dark backgrounds, container alpha doubles to 24%, and
 * surface and surfaceVariant share one color.
 */
private val DarkColorScheme = darkColorScheme(
    primary = STGColors.BrandLight,
    onPrimary = Color(0xFF1A1C2E),
    primaryContainer = STGColors.Brand.copy(alpha = 0.24f),
    onPrimaryContainer = STGColors.BrandLight,
    secondary = STGColors.AccentLight,
    onSecondary = Color(0xFF1A1C2E),
    secondaryContainer = STGColors.Accent.copy(alpha = 0.24f),
    onSecondaryContainer = STGColors.AccentLight,
    background = STGColors.SurfaceDark,
    onBackground = STGColors.OnSurfaceDark,
    surface = STGColors.SurfaceVariantDark,
    onSurface = STGColors.OnSurfaceDark,
    surfaceVariant = STGColors.SurfaceVariantDark,
    onSurfaceVariant = STGColors.OnSurfaceVariantDark,
    error = STGColors.Error,
    onError = Color.White,
    outline = STGColors.OutlineDark,
)

@Composable
fun ScreenTimeGuardianTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    val view = LocalView.current
    // Previews run in edit mode without a hosting Activity, so the window work below is skipped
    // there.
    if (!view.isInEditMode) {
        SideEffect {
            // The cast assumes the view's context is the Activity itself; a wrapped context would
            // throw here.
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            // The light theme gets dark status-bar icons over its light background, and the dark
            // theme gets light icons.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        content = content,
    )
}
