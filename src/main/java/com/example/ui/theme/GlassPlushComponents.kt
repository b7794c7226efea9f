/*
 * Provides five Compose building blocks: a round glass button, a capsule button, a card container,
 * a two-part vertical pill and a folder dropdown. Each one reads LocalCustomColors for its
 * theme-dependent colors. They share one modifier pattern of shadow, then clip, then background,
 * then border. The shadow comes before the clip so it is not cut off, and the clip comes before
 * the fill so the fill takes the shape. The two buttons also pair a remembered
 * MutableInteractionSource with the clickable ripple, so a press drives an animated scale. The
 * dropdown keeps its own open or closed state and reports the chosen folder id to its caller.
 */
package com.example.ui.theme

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// --- TRANSPARENT LIQUID GLASS ORB/CIRCLE BUTTON (Crystal Spherical Orb) ---
@Composable
fun GlassOrbButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 56.dp,
    isActive: Boolean = false,
    content: @Composable BoxScope.() -> Unit
) {
    // This same interaction source is passed to clickable below. That sharing is the only reason
    // pressedState changes when the orb is touched, because a separate source would never see a
    // press.
    val interactionSource = remember { MutableInteractionSource() }
    val pressedState by interactionSource.collectIsPressedAsState()
    // A press shrinks the orb to 93% over 120 ms, and a release animates it back to 1.0. The scale
    // is applied after size, so the layout stays at the full size and only the drawing shrinks.
    val scale by animateFloatAsState(
        targetValue = if (pressedState) 0.93f else 1.0f,
        animationSpec = tween(120),
        label = "glassOrbScale"
    )

    // The values come from a composition local, so a theme change recomposes the orb with new
    // colors.
    val customColors = LocalCustomColors.current
    val primaryColor = customColors.primary
    val accentColor = customColors.accent

    // Transparent glass orb layout design rules:
    // Drawing interior transparent translucent radial gradient to look like a crystal prism orb
    // Top-left specular reflection arc using stroke and translucent white
    val orbColors = if (isActive) {
        // In the active state, all three radial stops come from the theme's primary and accent
        // colors, with alpha falling from 0.95 to 0.70 toward the edge.
        listOf(
            primaryColor.copy(alpha = 0.95f),
            accentColor.copy(alpha = 0.85f),
            primaryColor.copy(alpha = 0.70f)
        )
    } else {
        // The inactive stops ignore primary and accent and depend only on the isDark flag. A theme
        // recolor therefore changes the orb only while it is active.
        if (customColors.isDark) {
            listOf(
                Color(0x40FFFFFF), // Very light white haze
                Color(0x25152538), // Deep navy glass tint
                Color(0x450A1524)
            )
        } else {
            listOf(
                Color(0xB3FFFFFF), // Beautiful crystal white
                Color(0x66D8E8F5), // Light sky tint
                Color(0x4DADC7DD)
            )
        }
    }

    // The gradient center sits at 35% of the size on both axes. At 56 dp and density 2, that is
    // 112 px wide, so the center lands at (39.2, 39.2) px. The radius is a fixed 200 px and is not
    // scaled with size or density, so on small orbs the last stop falls outside the circle. The
    // border gradient also ends at a fixed (100, 100) px and holds its last color beyond that
    // point.
    Box(
        modifier = modifier
            .size(size)
            .scale(scale)
            // 1. Beautiful Soft Cast Shadow (Drop-shadow)
            .shadow(
                elevation = if (isActive) 12.dp else 6.dp,
                shape = CircleShape,
                ambientColor = if (isActive) primaryColor.copy(alpha = 0.4f) else Color(0x33000000),
                spotColor = if (isActive) primaryColor.copy(alpha = 0.6f) else Color(0x22103060)
            )
            // 2. Radial Gradient Glass Fill
            .clip(CircleShape)
            .background(
                brush = Brush.radialGradient(
                    colors = orbColors,
                    center = with(LocalDensity.current) { androidx.compose.ui.geometry.Offset(size.toPx() * 0.35f, size.toPx() * 0.35f) },
                    radius = 200f
                )
            )
            // 3. High-Fidelity Thin Translucent Glass Border
            .border(
                width = 1.5.dp,
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xE6FFFFFF), // Bright top highlight edge
                        GlassBorderLight,
                        Color(0x22FFFFFF),
                        Color(0x80FFFFFF)
                    ),
                    start = androidx.compose.ui.geometry.Offset(0f, 0f),
                    end = androidx.compose.ui.geometry.Offset(100f, 100f)
                ),
                shape = CircleShape
            )
            // 4. Customizable arc crescent glares
            .drawBehind {
                // Primary crescent glare (bright top-left)
                val arcWidth = this.size.width * 0.55f
                // Inside drawBehind, this.size is the drawn size in pixels, not the Dp parameter.
                // A 112 px orb gets a 61.6 x 39.2 px arc box at (24.64, 13.44). Angles run
                // clockwise from three o'clock, so 180° plus a 120° sweep traces from nine o'clock
                // over the top to 300°.
                val arcHeight = this.size.height * 0.35f
                // The arcs are drawn after the clipped background and beneath the Box content. The
                // second arc sweeps from 20° to 160°, passing six o'clock, which puts it along the
                // bottom. Both stroke widths are raw pixels, so they look thinner on denser
                // screens.
                drawArc(
                    color = Color.White.copy(alpha = if (isActive) 0.60f else 0.85f),
                    startAngle = 180f,
                    sweepAngle = 120f,
                    useCenter = false,
                    topLeft = androidx.compose.ui.geometry.Offset(this.size.width * 0.22f, this.size.height * 0.12f),
                    size = androidx.compose.ui.geometry.Size(arcWidth, arcHeight),
                    style = androidx.compose.ui.graphics.drawscope.Stroke(
                        width = 3.5f,
                        cap = androidx.compose.ui.graphics.StrokeCap.Round
                    )
                )
                // Secondary dark bottom arc
                drawArc(
                    color = Color(0x33051428),
                    startAngle = 20f,
                    sweepAngle = 140f,
                    useCenter = false,
                    topLeft = androidx.compose.ui.geometry.Offset(this.size.width * 0.15f, this.size.height * 0.15f),
                    size = androidx.compose.ui.geometry.Size(this.size.width * 0.7f, this.size.height * 0.7f),
                    style = androidx.compose.ui.graphics.drawscope.Stroke(
                        width = 4.0f,
                        cap = androidx.compose.ui.graphics.StrokeCap.Round
                    )
                )
            }
            // 5. Interactive Selectable Ripple
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = true, color = Color.White),
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The content is laid out in BoxScope and centered by the Box's contentAlignment.
        content()
    }
}

// --- HIGH-POLISH PLUSH DUAL-LAYER PILL BUTTON ---
@Composable
fun PlushPillButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDarkPlush: Boolean = false, // When true, uses dark navy plush
    isSelected: Boolean = false,  // Active state styling
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    content: @Composable RowScope.() -> Unit
) {
    // This uses the same press-to-scale pattern as the orb, but with a gentler 0.95 target.
    val interactionSource = remember { MutableInteractionSource() }
    val pressedState by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressedState) 0.95f else 1.0f,
        animationSpec = tween(120),
        label = "plushScale"
    )

    // Only the selected fill and the default text color depend on the theme. The dark and milky
    // fills are fixed colors.
    val customColors = LocalCustomColors.current

    // Dual Layer Design variables
    val plushBg = when {
        // The when branches are checked in order, so isSelected overrides isDarkPlush when both
        // are true.
        isSelected -> Brush.linearGradient(
            colors = listOf(customColors.primary, customColors.accent)
        )
        isDarkPlush -> Brush.verticalGradient(
            colors = listOf(Color(0xFF264C78), Color(0xFF163255))
        )
        else -> Brush.verticalGradient(
            colors = listOf(Color(0xFFFAF4EB), Color(0xFFEADBCE)) // Milky plush glass/white
        )
    }

    // This one color serves three roles: the ripple tint, the LocalContentColor given to content,
    // and nothing else on the pill itself.
    val textColor = when {
        // Both the selected and the dark fills put white text on top.
        isSelected -> Color.White
        isDarkPlush -> Color.White
        else -> if (customColors.isDark) Color(0xFFF6F1E7) else Color(0xFF241F16)
    }

    // The border uses the same branch order as the fill, so a selected dark pill gets the selected
    // border.
    val borderColor = when {
        isSelected -> Brush.linearGradient(
            listOf(Color(0xCCFFFFFF), GlassBorderDark)
        )
        isDarkPlush -> Brush.linearGradient(
            listOf(Color(0x668BB4E2), Color(0x22102035))
        )
        else -> Brush.linearGradient(
            listOf(Color(0xE6FFFFFF), Color(0x66D8C8B5))
        )
    }

    // RoundedCornerShape scales down corners that are too large for the bounds. With this radius,
    // any pill under 198 dp tall gets fully semicircular ends.
    val shapeRadius = 99.dp // Beautiful circular Capsule shape

    // Padding comes last in the chain. The background, border and touch area therefore cover the
    // padded region, and only the content is inset.
    Row(
        modifier = modifier
            .scale(scale)
            // Dual-Layer implementation: draw slightly larger sub-element layer (literally a shadow) + top layer
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(shapeRadius),
                ambientColor = Color(0x26000000),
                spotColor = Color(0x330E2038)
            )
            .clip(RoundedCornerShape(shapeRadius))
            .background(plushBg)
            .border(
                width = 1.2.dp,
                brush = borderColor,
                shape = RoundedCornerShape(shapeRadius)
            )
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = true, color = textColor),
                onClick = onClick
            )
            .padding(contentPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Text or icons inside content that do not set their own color pick up textColor from
        // here. An explicit color set by the caller still wins.
        androidx.compose.runtime.CompositionLocalProvider(
            androidx.compose.material3.LocalContentColor provides textColor
        ) {
            // The content runs in RowScope, centered on both axes by the Row's arrangement and
            // alignment.
            content()
        }
    }
}

// --- DEDICATED FROSTED GLASS CARD CONTAINER ---
@Composable
fun FrostedGlassCard(
    modifier: Modifier = Modifier,
    shapeRadius: Dp = 20.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // The card reads only the isDark flag from the theme. Primary and accent play no part in its
    // look.
    val customColors = LocalCustomColors.current
    val isDarkMode = customColors.isDark

    // The fill is a single solid color with no blur. The frosted look rests only on this color,
    // the shadow and the gradient border.
    val cardBg = if (isDarkMode) {
        Color(0xCC1A160E)
    } else {
        Color(0xF0FFFDF7)
    }

    // fillMaxWidth is added after the caller's modifier, so a width the caller sets earlier in the
    // chain still limits the card. The 18 dp padding sits inside the border, so children never
    // touch the edge.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(shapeRadius),
                ambientColor = Color(0x1A000000),
                spotColor = Color(0x1F2A3F55)
            )
            .clip(RoundedCornerShape(shapeRadius))
            .background(cardBg)
            // A thin white border keeps the edge crisp
            .border(
                width = 1.2.dp,
                brush = Brush.linearGradient(
                    colors = if (isDarkMode) {
                        // With no start or end given, the border gradient runs diagonally from the
                        // top-left to the bottom-right of the card's bounds.
                        listOf(GlassHighlightSoft, Color(0x1AFFFFFF), GlassBorderDark)
                    } else {
                        // The light theme uses a separate three-stop list in the same diagonal
                        // direction.
                        listOf(Color(0xB3FFFFFF), GlassHighlightSoft, Color(0x80D4DFE8))
                    }
                ),
                shape = RoundedCornerShape(shapeRadius)
            )
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

// --- INTEGRATED HYBRID PILL HOME/INBOX INDICATOR ---
@Composable
fun HybridPillWidget(
    topIconText: String,
    bottomIconText: String,
    modifier: Modifier = Modifier,
    width: Dp = 68.dp,
    height: Dp = 120.dp,
    onClickTop: () -> Unit = {},
    onClickBottom: () -> Unit = {}
) {
    val customColors = LocalCustomColors.current

    // Each child takes weight(1f), so the fixed height is split evenly between them: at 120 dp,
    // each half is 60 dp. The Column has no fill of its own. The outer clip rounds only the top of
    // the upper half and the bottom of the lower half.
    Column(
        modifier = modifier
            .size(width, height)
            // Ultra soft spread shadow (Tonal shadow to suit the card layout beautifully)
            .shadow(
                elevation = 10.dp,
                shape = RoundedCornerShape(34.dp),
                ambientColor = Color(0x33000000)
            )
            // Superior paneled rounded corners 
            .clip(RoundedCornerShape(34.dp))
            // Integrated crystal border lines to separate held panel tokens nicely
            .border(
                width = 1.5.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xE6FFFFFF),
                        GlassBorderLight,
                        Color(0x99A7C7D9)
                    )
                ),
                shape = RoundedCornerShape(34.dp)
            )
    ) {
        // --- Top Part: Warm Cream Room ---
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color(0xFFF7EFE4), Color(0xFFE8DAC7)) // Cream Gradient
                    )
                )
                .clickable(onClick = onClickTop),
            contentAlignment = Alignment.Center
        ) {
            // The label colors are fixed and do not follow isDark. Both halves look the same in
            // either theme.
            Text(
                text = topIconText,
                color = Color(0xFF2C2216),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // --- Bottom Part: Sharp Super Glossy Glass Panel ---
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color(0xCC2F72B5), // Highlight blue
                            Color(0xEE1A4373) // Deep navy
                        ),
                        radius = 120f
                    )
                )
                // Top highlight line
                .drawBehind {
                    // The highlight sits a fixed 4 px below the top and spans the middle 40% of
                    // the width. A 136 px wide half gets a line from x = 40.8 to x = 95.2. It is
                    // drawn over the gradient and under the Text.
                    drawLine(
                        color = Color.White.copy(alpha = 0.70f),
                        start = androidx.compose.ui.geometry.Offset(size.width * 0.3f, 4f),
                        end = androidx.compose.ui.geometry.Offset(size.width * 0.7f, 4f),
                        strokeWidth = 2.5f,
                        cap = androidx.compose.ui.graphics.StrokeCap.Round
                    )
                }
                .clickable(onClick = onClickBottom),
            contentAlignment = Alignment.Center
        ) {
            // Each half has its own clickable, so a tap triggers only onClickTop or only
            // onClickBottom, with a ripple clipped to the outer shape.
            Text(
                text = bottomIconText,
                color = Color(0xFFFFF0B8),
                fontSize = 20.sp
            )
        }
    }
}

// --- PREMIUM FOLDER SELECTOR DROP-DOWN ---
@Composable
fun FolderSelectorDropdown(
    folders: List<com.example.data.model.FolderEntity>,
    selectedFolderId: String,
    onSelectFolder: (String) -> Unit,
    lang: String,
    modifier: Modifier = Modifier
) {
    // Plain remember is used rather than a saveable form. An open menu therefore closes if the
    // activity is recreated.
    var expanded by remember { mutableStateOf(false) }
    val customColors = LocalCustomColors.current

    // Fast find current selected folder
    val currentFolder = folders.find { it.id == selectedFolderId } ?: folders.firstOrNull()

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The label is looked up by lang and a key. An unknown lang or key gives whatever
        // TranslationStrings returns.
        Text(
            text = com.example.ui.util.TranslationStrings.get(lang, "save_to_folder_label"),
            modifier = Modifier.padding(bottom = 6.dp),
            color = customColors.primary,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold
        )

        // The chosen folder is the one whose id matches selectedFolderId, or else the first in the
        // list. An empty list falls back to a placeholder icon and the label "Genel". This Box
        // also serves as the anchor that DropdownMenu positions itself against.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // High fidelity plush pill button display
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(elevation = 3.dp, shape = RoundedCornerShape(14.dp))
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (customColors.isDark) Color(0xFF1E1A12) else Color(0xFFFAF6EE))
                    .border(1.5.dp, customColors.primary.copy(alpha = 0.60f), RoundedCornerShape(14.dp))
                    .clickable { expanded = true }
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // SpaceBetween pushes the arrow to the far end and keeps the icon and name at the
                // start.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The fallbacks here apply only when currentFolder is null, which happens
                        // only when folders is empty.
                        Text(text = currentFolder?.icon ?: "📁", fontSize = 18.sp)
                        Text(
                            text = currentFolder?.name ?: "Genel",
                            color = customColors.onSurface,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // The arrow is static text and does not change when the menu opens.
                    Text(
                        text = "▼",
                        color = customColors.primary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Dropdown menu anchored beneath the selector
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                modifier = Modifier
                    .background(customColors.surface)
                    .widthIn(min = 260.dp)
                    .heightIn(max = 360.dp)
            ) {
                // Every folder is listed in the given order, the selected one included. An empty
                // list opens an empty menu.
                folders.forEach { folder ->
                    val isSelected = folder.id == selectedFolderId
                    // The callback runs before the menu closes. The highlight and check mark move
                    // only once the parent passes the new selectedFolderId back in.
                    DropdownMenuItem(
                        text = {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The menu rows use folder.icon and folder.name directly, with
                                // none of the fallbacks used in the collapsed display.
                                Text(text = folder.icon, fontSize = 16.sp)
                                Text(
                                    text = folder.name,
                                    color = if (isSelected) customColors.primary else customColors.onSurface,
                                    fontSize = 13.5.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                                )
                            }
                        },
                        onClick = {
                            onSelectFolder(folder.id)
                            expanded = false
                        },
                        trailingIcon = {
                            if (isSelected) {
                                // The check mark appears on every item whose id equals
                                // selectedFolderId, so two folders with the same id would both
                                // show it.
                                Text(text = "✓", color = customColors.primary, fontWeight = FontWeight.Bold)
                            }
                        }
                    )
                }
            }
        }
    }
}
