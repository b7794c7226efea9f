/*
 * Holds shared Compose colors: opaque base tones, translucent glass tones, and Palettes, a map
 * from lowercase string keys to PaletteColors sets. Each palette carries separate light and dark
 * values for background, card and text, so a caller picks a key and then a mode. An unknown key
 * returns null from the map rather than a fallback, so callers supply their own default. The
 * champagne entry reuses PlushGold and PlushGoldDark, and its light background, card and text
 * match the CustomThemeColors defaults.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Rich Textured Base Colors
val PlushCream = Color(0xFFF4ECE1)           // Pale Creamy base
/**
 * Color literals are 0xAARRGGBB, so the leading FF makes each base tone fully opaque.
 */
val PlushCreamDark = Color(0xFFE5D8C5)       // Slightly deeper cream
val PlushNavy = Color(0xFF204875)            // Deep navy blue
val PlushNavyDark = Color(0xFF143050)
/**
 * PlushGold is the champagne palette's primary and the default primary in CustomThemeColors.
 */
val PlushGold = Color(0xFFC9A24B)            // Metallic Gold accent
/**
 * PlushGoldDark is the champagne accent and the default accent in CustomThemeColors.
 */
val PlushGoldDark = Color(0xFF8F6B2A)

// Glassmorphism Core Settings
val GlassHighlight = Color(0x99FFFFFF)       // Translucent white for glass highlights
/**
 * Alpha 0x4D is 77 of 255, about 30%, half the strength of GlassHighlight's 0x99 (about 60%).
 */
val GlassHighlightSoft = Color(0x4DFFFFFF)   // Softer glass highlight
/**
 * Unlike the white glass tones, the shadow tints with a dark blue base at alpha 0x33, about 20%.
 */
val GlassShadow = Color(0x3310243E)          // Soft translucent shadow tone
/**
 * Alpha 0x66 is about 40%, twice the opacity of GlassBorderDark below.
 */
val GlassBorderLight = Color(0x66FFFFFF)     // Brighter glass border
/**
 * Same white as GlassBorderLight at alpha 0x33, about 20%.
 */
val GlassBorderDark = Color(0x33FFFFFF)      // Faint glass border

// Theme-specific Palettes
val Palettes = mapOf(
    "champagne" to PaletteColors(
        primary = PlushGold, accent = PlushGoldDark,
        bgLight = Color(0xFFF6F1E7), bgDark = Color(0xFF121009),
        cardLight = Color(0xFFFFFDF7), cardDark = Color(0xFF1D1910),
        textLight = Color(0xFF241F16), textDark = Color(0xFFFBF8F1)
    ),
    "sapphire" to PaletteColors(
        primary = Color(0xFF2F5FD0), accent = Color(0xFF1D3F92),
        bgLight = Color(0xFFEEF2FC), bgDark = Color(0xFF0D1428),
        cardLight = Color(0xFFFFFFFF), cardDark = Color(0xFF151F35),
        textLight = Color(0xFF0E224E), textDark = Color(0xFFF0F4FC)
    ),
    "emerald" to PaletteColors(
        primary = Color(0xFF1F9D6B), accent = Color(0xFF0F6A48),
        bgLight = Color(0xFFEEF9F5), bgDark = Color(0xFF0A1F15),
        cardLight = Color(0xFFFFFFFF), cardDark = Color(0xFF132D23),
        textLight = Color(0xFF093E2B), textDark = Color(0xFFEFFBF6)
    ),
    "amethyst" to PaletteColors(
        primary = Color(0xFF8B4FD8), accent = Color(0xFF5D2FA0),
        bgLight = Color(0xFFF7F1FC), bgDark = Color(0xFF15091F),
        cardLight = Color(0xFFFFFFFF), cardDark = Color(0xFF241533),
        textLight = Color(0xFF351261), textDark = Color(0xFFF8F2FD)
    ),
    "rosegold" to PaletteColors(
        primary = Color(0xFFD4698B), accent = Color(0xFFA34462),
        bgLight = Color(0xFFFDF5F8), bgDark = Color(0xFF1A0A14),
        cardLight = Color(0xFFFFFFFF), cardDark = Color(0xFF2D1624),
        textLight = Color(0xFF4A1224), textDark = Color(0xFFFDF0F5)
    ),
    "navy" to PaletteColors(
        primary = Color(0xFF1B3A7F), accent = Color(0xFF0F2454),
        bgLight = Color(0xFFF0F3F8), bgDark = Color(0xFF0A1628),
        cardLight = Color(0xFFFFFFFF), cardDark = Color(0xFF141F35),
        textLight = Color(0xFF0C1B3E), textDark = Color(0xFFEFF4FB)
    ),
    "silvergold" to PaletteColors(
        primary = Color(0xFFD4AF37), accent = Color(0xFF9E8B39),
        bgLight = Color(0xFFFEFDF7), bgDark = Color(0xFF1A1410),
        cardLight = Color(0xFFFFFDF9), cardDark = Color(0xFF251E15),
        textLight = Color(0xFF221A0F), textDark = Color(0xFFFAF4E8)
    ),
    "orange" to PaletteColors(
        primary = Color(0xFFE07B39), accent = Color(0xFFB85C20),
        bgLight = Color(0xFFFFF5E8), bgDark = Color(0xFF1A1108),
        cardLight = Color(0xFFFFFBF5), cardDark = Color(0xFF251D15),
        textLight = Color(0xFF2A1507), textDark = Color(0xFFFDF2E6)
    ),
    "red" to PaletteColors(
        primary = Color(0xFFDC3545), accent = Color(0xFFA01C2E),
        bgLight = Color(0xFFFEF5F5), bgDark = Color(0xFF1A0808),
        cardLight = Color(0xFFFFFBFB), cardDark = Color(0xFF2D1515),
        textLight = Color(0xFF2D0A0A), textDark = Color(0xFFFDF0F0)
    )
)
