/*
 * Holds one theme color set whose defaults equal the champagne palette's light values, with isDark
 * false.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

data class CustomThemeColors(
    val primary: Color = PlushGold,
    val accent: Color = PlushGoldDark,
    val background: Color = Color(0xFFF6F1E7),
    val surface: Color = Color(0xFFFFFDF7),
    val onSurface: Color = Color(0xFF241F16),
    val isDark: Boolean = false
)
