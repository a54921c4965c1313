/*
 * Holds the app's fixed brand, semantic and surface colors as fully opaque ARGB constants (alpha
 * byte FF), which the theme maps into its light and dark Material color schemes.
 */
package com.peldarix.screentimeguardian.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Brand color palette.
 */
object STGColors {
    // Primary
    val Brand = Color(0xFF3B4FD9)
    val BrandDark = Color(0xFF2A3AB0)
    val BrandLight = Color(0xFF6B7FEF)
    val Accent = Color(0xFF4B0082)
    val AccentLight = Color(0xFF7B3FAF)

    // Semantic
    val Success = Color(0xFF4CAF50)
    val Warning = Color(0xFFFF9800)
    val Error = Color(0xFFE53935)
    val Info = Color(0xFF2196F3)

    // Surfaces
    val SurfaceLight = Color(0xFFF8F9FA)
    val SurfaceVariantLight = Color(0xFFEEF0F4)
    val OnSurfaceLight = Color(0xFF1A1C1E)
    val OnSurfaceVariantLight = Color(0xFF6B7280)
    val OutlineLight = Color(0xFFD1D5DB)

    /**
     * Dark-mode counterparts of the surface set above; only the dark scheme reads them.
     */
    val SurfaceDark = Color(0xFF121418)
    val SurfaceVariantDark = Color(0xFF1E2030)
    val OnSurfaceDark = Color(0xFFE8ECF1)
    val OnSurfaceVariantDark = Color(0xFF94A3B8)
    val OutlineDark = Color(0xFF2D3142)
}
