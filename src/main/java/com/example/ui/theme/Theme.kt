package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/**
 * This default applies only outside SprachCenterTheme and also requires a "champagne" entry.
 */
val LocalPalette = staticCompositionLocalOf<PaletteColors> { Palettes["champagne"]!! }

val LocalCustomColors = staticCompositionLocalOf<CustomThemeColors> { CustomThemeColors() }

/**
 * App theme: picks a named palette (falling back to "champagne"), optional hex
 * overrides for the primary and accent colors, light/dark mode and a font scale adjustment.
 */
@Composable
fun SprachCenterTheme(
    isDark: Boolean = isSystemInDarkTheme(),
    paletteName: String = "champagne",
    hexP: String = "",
    hexA: String = "",
    fontScaleDelta: Float = 0f,
    content: @Composable () -> Unit
) {
    // Scale the current font scale by 12% per step, clamped
    val currentDensity = LocalDensity.current
    val scaleMult = 1f + (fontScaleDelta * 0.12f)
    // Each delta step shifts the font scale by 12%. A delta of 2 on a system scale of 1.0 gives
    // 1.24. A delta of -3 gives 0.64, which is clamped up to 0.65.
    val newFontScale = (currentDensity.fontScale * scaleMult).coerceIn(0.65f, 2.2f)
    
    // Only fontScale changes, so dp-based layout sizes stay the same and only sp text grows or
    // shrinks.
    val scaledDensity = Density(
        density = currentDensity.density,
        fontScale = newFontScale
    )

    // Retrieve the matched palette color set
    // Palette lookup ignores case, and unknown names fall back to "champagne". The !! throws if
    // that key is absent from Palettes.
    val matchedPalette: PaletteColors = Palettes[paletteName.lowercase()] ?: Palettes["champagne"]!!

    // Apply custom/hex overrides or use palette standard primary color
    val primary: Color = if (hexP.isNotBlank()) {
        try {
            // parseColor throws on malformed input, so a bad hex string silently keeps the palette
            // primary.
            Color(android.graphics.Color.parseColor(hexP))
        } catch (e: Exception) {
            matchedPalette.primary
        }
    } else {
        matchedPalette.primary
    }

    val accent: Color = if (hexA.isNotBlank()) {
        try {
            // Same fallback as primary: unparseable accent strings use the palette accent.
            Color(android.graphics.Color.parseColor(hexA))
        } catch (e: Exception) {
            matchedPalette.accent
        }
    } else {
        matchedPalette.accent
    }

    // Static color choices based on theme mode setting
    val bg = if (isDark) matchedPalette.bgDark else matchedPalette.bgLight
    val card = if (isDark) matchedPalette.cardDark else matchedPalette.cardLight
    val txt = if (isDark) matchedPalette.textDark else matchedPalette.textLight

    // Convert to Material3 ColorScheme
    val colorScheme: ColorScheme = if (isDark) {
        darkColorScheme(
            primary = primary,
            onPrimary = Color.White,
            secondary = accent,
            onSecondary = Color.White,
            background = bg,
            onBackground = txt,
            surface = card,
            onSurface = txt
        )
    } else {
        lightColorScheme(
            primary = primary,
            onPrimary = Color.White,
            secondary = accent,
            onSecondary = Color.White,
            background = bg,
            onBackground = txt,
            surface = card,
            onSurface = txt
        )
    }

    val customColors = CustomThemeColors(
        primary = primary,
        accent = accent,
        background = bg,
        surface = card,
        onSurface = txt,
        isDark = isDark
    )

    CompositionLocalProvider(
        LocalPalette provides matchedPalette,
        LocalCustomColors provides customColors,
        LocalDensity provides scaledDensity
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = customColors.background
                ) {
                    content()
                }
            }
        )
    }
}
