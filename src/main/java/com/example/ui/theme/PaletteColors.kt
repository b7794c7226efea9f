/*
 * Groups a palette's colors, with background, card and text each split into light and dark values.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

data class PaletteColors(
    val primary: Color,
    val accent: Color,
    val bgLight: Color,
    val bgDark: Color,
    val cardLight: Color,
    val cardDark: Color,
    val textLight: Color,
    val textDark: Color
)
