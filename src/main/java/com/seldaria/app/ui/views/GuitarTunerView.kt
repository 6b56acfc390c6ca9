/*
 * Draws a guitar's strings as a tappable tuning display in three layouts: a list of rows, a board
 * with the strings running across it, and a scrolling strip of small boards, one per string. Each
 * layout reverses the incoming list for drawing. It maps each drawn position back with
 * strings.size - 1 - index, so activeIndex and the value passed to onStringTap always refer to the
 * unreversed list. A tap reports that index and, when onPlayReference is given, also passes the
 * string's standardFrequency to it. Only the active string reacts to the cent deviation:
 * inTuneFactor turns it into a 0–1 closeness that blends colors toward theme.pitchInTune, and the
 * clamped cents place an animated marker.
 */
package com.seldaria.app.ui.views

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldaria.app.models.LayoutMode
import com.seldaria.app.models.PitchTuningStatus
import com.seldaria.app.models.StringDisplayInfo
import com.seldaria.app.models.TunerDisplayState
import com.seldaria.app.ui.components.CentMeter
import com.seldaria.app.ui.components.CentMeterStyle
import com.seldaria.app.ui.theme.LocalTheme
import kotlin.math.abs

/**
 * Shows one StringRow per string in a vertically scrolling column, with the last string of the
 * list at the top. In LINE mode the rows sit flush with thin dividers between them; otherwise they
 * are spaced 2dp apart.
 */
@Composable
fun GuitarTunerView(
    strings: List<StringDisplayInfo>,
    activeIndex: Int,
    centDeviation: Float,
    isTuning: Boolean,
    tunerState: TunerDisplayState,
    onStringTap: (Int) -> Unit,
    onPlayReference: ((Float) -> Unit)? = null,
    isPlayingReference: Boolean = false,
    mode: LayoutMode = LayoutMode.SIMPLE,
    modifier: Modifier = Modifier,
) {
    val theme = LocalTheme.current
    val isLine = mode == LayoutMode.LINE

    // Drawing order is reversed; every index handed back to the caller is converted to the
    // unreversed order below.
    val reversed = strings.reversed()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(if (isLine) 0.dp else 2.dp)
    ) {
        for (index in reversed.indices) {
            val info = reversed[index]
            // Converts a drawn position to the caller's index: with 6 strings, drawn row 0 is
            // stringIndex 5 and drawn row 5 is stringIndex 0.
            val stringIndex = strings.size - 1 - index
            val isActive = stringIndex == activeIndex

            // Each row keeps its own interaction source, and indication = null below, so a row tap
            // shows no ripple.
            val stringRowInteractionSource = remember { MutableInteractionSource() }
            // Inactive rows get 0 cents and false flags, so they render a neutral meter no matter
            // what the live pitch is.
            StringRow(
                info = info,
                isActive = isActive,
                centDeviation = if (isActive) centDeviation else 0f,
                isTuning = isActive && isTuning,
                tunerState = tunerState,
                mode = mode,
                onPlayReference = onPlayReference,
                isPlayingReference = isActive && isPlayingReference,
                modifier = Modifier.clickable(
                    interactionSource = stringRowInteractionSource,
                    indication = null
                ) { onStringTap(stringIndex); onPlayReference?.invoke(info.standardFrequency) }
            )

            // Dividers go only between rows, so n rows get n - 1 dividers and none follows the
            // last row.
            if (isLine && index < reversed.size - 1) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp)
                        .height(1.dp)
                        .background(theme.textSecondary.copy(alpha = 0.1f))
                )
            }
        }
    }
}

/** Compute how close the cent deviation is to "in tune" (0 = far off, 1 = perfectly in tune). */
private fun inTuneFactor(centDeviation: Float): Float {
    // Taking the absolute value makes a flat reading and a sharp reading of the same size score
    // the same.
    val absCents = abs(centDeviation)
    // Between 5 and 50 cents the score falls off quadratically: 20 cents gives 1 - (15/45)² ≈
    // 0.889 and 35 cents gives 1 - (30/45)² ≈ 0.556. At 50 the formula reaches 0, so there is no
    // jump at either bound.
    return when {
        // Anything within ±5 cents counts as fully in tune.
        absCents <= 5f -> 1f
        absCents >= 50f -> 0f
        else -> 1f - ((absCents - 5f) / 45f).let { it * it }
    }
}

/**
 * Draws one string as a row made of an indicator bar, the name, the id, a cent meter, an optional
 * reference-tone icon and a status dot. When the row is active, every color animates over 300ms
 * toward theme.pitchInTune in proportion to inTuneFactor.
 */
@Composable
private fun StringRow(
    info: StringDisplayInfo,
    isActive: Boolean,
    centDeviation: Float,
    isTuning: Boolean,
    tunerState: TunerDisplayState,
    mode: LayoutMode = LayoutMode.SIMPLE,
    onPlayReference: ((Float) -> Unit)? = null,
    isPlayingReference: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val theme = LocalTheme.current
    val isLine = mode == LayoutMode.LINE

    // The status only feeds the label text and color shown under the meter of the active row.
    val pitchStatus = PitchTuningStatus.fromCents(centDeviation)
    // Inactive rows score 0, so none of the green blends apply to them. Above 0.01 the colors
    // below blend toward pitchInTune. The row background blends at most 15% of the way and then
    // takes back selectionOverlay's alpha, so it never turns more opaque.
    val centFromTuning = if (isActive) inTuneFactor(centDeviation) else 0f

    // Smoothly interpolated indicator bar color
    val animatedBarColor by animateColorAsState(
        targetValue = if (isActive && centFromTuning > 0.01f)
            lerp(theme.centColor(centDeviation), theme.pitchInTune, centFromTuning)
        else if (isActive) theme.centColor(centDeviation) else Color.Transparent,
        animationSpec = tween(300),
        label = "indicatorBar"
    )

    // Smoothly interpolated string name color
    val animatedNameColor by animateColorAsState(
        targetValue = if (isActive && centFromTuning > 0.01f)
            lerp(theme.textPrimary, theme.pitchInTune, centFromTuning)
        else if (isActive) theme.textPrimary else theme.textSecondary.copy(alpha = 0.45f),
        animationSpec = tween(300),
        label = "stringName"
    )

    // Smoothly interpolated status dot color
    val animatedStatusColor by animateColorAsState(
        targetValue = if (!isActive) theme.statusIdle.copy(alpha = 0.25f)
            else if (centFromTuning > 0.01f)
                lerp(theme.centColor(centDeviation), theme.pitchInTune, centFromTuning)
            else theme.centColor(centDeviation),
        animationSpec = tween(300),
        label = "statusDot"
    )

    // Smoothly interpolated row background
    val animatedRowBg by animateColorAsState(
        targetValue = if (isActive && centFromTuning > 0.01f)
            lerp(theme.selectionOverlay, theme.pitchInTune, 0.15f * centFromTuning).copy(alpha = theme.selectionOverlay.alpha)
        else if (isActive) theme.selectionOverlay else Color.Transparent,
        animationSpec = tween(300),
        label = "stringRowBg"
    )

    // The caller's modifier, which carries the row click, is applied before the padding, so the
    // tap area includes the padding around the painted background.
    Row(
        modifier = modifier
            .padding(vertical = if (isLine) 9.dp else 12.dp)
            .padding(start = 6.dp, end = 8.dp)
            .background(animatedRowBg, RoundedCornerShape(8.dp))
            .drawBehind {
                // "In Tune" green glow
                if (isActive && centFromTuning > 0.01f) {
                    // Glow strength grows with closeness: a score of 0.889 gives an alpha of about
                    // 0.107, and the cap is 0.12.
                    val greenGlow = theme.pitchInTune.copy(alpha = centFromTuning * 0.12f)
                    // The glow uses the same 8dp corner radius as the background shape, so it
                    // covers the background exactly.
                    drawRoundRect(color = greenGlow, cornerRadius = CornerRadius(8.dp.toPx()))
                }
            }
            .then(
                if (isActive && isLine) Modifier.border(1.dp, animatedBarColor.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                else Modifier
            ),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The bar is drawn for every row but is transparent when inactive, so it still takes up
        // width and the names line up.
        Box(
            Modifier
                .width(if (isLine) 2.dp else 3.dp)
                .height(36.dp)
                .background(animatedBarColor)
        )

        // The fixed 44dp width keeps the id, meter and dot columns aligned from row to row,
        // whatever the name's length.
        Text(
            text = info.displayName,
            modifier = Modifier.width(44.dp),
            color = animatedNameColor,
            fontSize = 20.sp,
            fontWeight = when {
                // The LINE check comes first, so an active row in LINE mode gets SemiBold instead
                // of Bold.
                isLine && isActive -> FontWeight.SemiBold
                isActive -> FontWeight.Bold
                else -> FontWeight.Normal
            }
        )

        // The id sits in a fixed 16dp column and turns accent-colored only on the active row.
        Text(
            text = "${info.id}",
            modifier = Modifier.width(16.dp),
            color = if (isActive) theme.accent else theme.textSecondary.copy(alpha = 0.35f),
            fontSize = 11.sp
        )

        // Only the active row shows a live meter and a status label under it.
        if (isActive) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // highlighted follows isTuning, which the parent has already combined with
                // isActive.
                CentMeter(
                    cents = centDeviation,
                    highlighted = isTuning,
                    meterWidth = 120.dp,
                    barHeight = 6.dp,
                    style = if (isLine) CentMeterStyle.LINE else CentMeterStyle.BAR
                )
                // Both the label text and its color come from the status that was derived from the
                // cents above.
                Text(
                    text = pitchStatus.displayName,
                    color = theme.pitchStatusColor(pitchStatus),
                    fontSize = 10.sp
                )
            }
        } else {
            // Inactive rows show a meter pinned at 0 cents and faded to 12% in LINE mode or 20%
            // otherwise, so every row keeps the same shape.
            CentMeter(
                cents = 0f,
                highlighted = false,
                meterWidth = 120.dp,
                barHeight = 6.dp,
                style = if (isLine) CentMeterStyle.LINE else CentMeterStyle.BAR,
                modifier = Modifier.alpha(if (isLine) 0.12f else 0.2f)
            )
        }

        // Play reference tone button — visible on active string
        if (isActive && onPlayReference != null) {
            // The icon passes the same frequency whether a tone is playing or not; starting or
            // stopping the tone is left to the callback. Only the icon and its description change
            // with isPlayingReference.
            Icon(
                imageVector = if (isPlayingReference) Icons.Filled.VolumeUp else Icons.Outlined.VolumeUp,
                contentDescription = if (isPlayingReference) "Stop reference tone" else "Play reference tone",
                modifier = Modifier
                    .size(14.dp)
                    .clickable { onPlayReference(info.standardFrequency) },
                tint = if (isPlayingReference) theme.accent else theme.accent.copy(alpha = 0.7f)
            )
        } else {
            // Takes up room in place of the icon, so the status dot stays close to the same place
            // on rows without an icon.
            Spacer(Modifier.width(18.dp))
        }

        // The status dot is a 6dp circle: a faint idle color when inactive, the blended cent color
        // when active.
        Box(
            Modifier
                .size(6.dp)
                .clip(CircleShape)
                .background(animatedStatusColor)
        )
    }
}

// MARK: - Fretboard Graphic

@Composable
fun FretboardGraphic(
    strings: List<StringDisplayInfo>,
    activeIndex: Int,
    centDeviation: Float,
    isTuning: Boolean,
    tunerState: TunerDisplayState,
    large: Boolean = false,
    vertical: Boolean = true,
    onStringTap: (Int) -> Unit,
    onPlayReference: ((Float) -> Unit)? = null,
    isPlayingReference: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Every argument goes unchanged to one of the two layouts.
    if (vertical) {
        VerticalFretboard(
            strings = strings, activeIndex = activeIndex, centDeviation = centDeviation,
            isTuning = isTuning, tunerState = tunerState, large = large, onStringTap = onStringTap,
            onPlayReference = onPlayReference, isPlayingReference = isPlayingReference,
            modifier = modifier
        )
    } else {
        HorizontalFretboard(
            strings = strings, activeIndex = activeIndex, centDeviation = centDeviation,
            isTuning = isTuning, tunerState = tunerState, large = large, onStringTap = onStringTap,
            onPlayReference = onPlayReference, isPlayingReference = isPlayingReference,
            modifier = modifier
        )
    }
}

/**
 * Splits the height into equal bands, one per string, returns the middle of band stringIndex and
 * shifts it down by 0.026. With 6 strings, index 0 gives 0 + 0.026 + 0.0833 ≈ 0.109 and index 5
 * gives 0.833 + 0.026 + 0.0833 ≈ 0.943. Only the list's size is read.
 */
private fun stringYFrac(reversed: List<StringDisplayInfo>, stringIndex: Int): Float {
    return stringIndex.toFloat() / reversed.size + 0.026f + 1.0f / (reversed.size * 2)
}

/** Fret-center fraction (between previous fret and this fret). */
private fun fretCenterXFrac(fretPositions: List<Float>, fret: Int): Float {
    // Fret 0 returns the nut line itself; any other fret returns the midpoint of its wire and the
    // previous wire. Fret 3 gives (0.259 + 0.367) / 2 = 0.313 and fret 12 gives (0.881 + 0.919) /
    // 2 = 0.9. fret must be within the list's indices.
    return if (fret == 0) fretPositions[0]
    else (fretPositions[fret - 1] + fretPositions[fret]) / 2f
}

/**
 * Places a column of tappable string labels to the left of a canvas that draws a wooden board with
 * fret wires, inlay dots and one horizontal line per string. The active string is tinted toward
 * green as it nears pitch and carries a marker whose horizontal position follows the cent
 * deviation.
 */
@Composable
private fun VerticalFretboard(
    strings: List<StringDisplayInfo>,
    activeIndex: Int,
    centDeviation: Float,
    isTuning: Boolean,
    tunerState: TunerDisplayState,
    large: Boolean,
    onStringTap: (Int) -> Unit,
    onPlayReference: ((Float) -> Unit)?,
    isPlayingReference: Boolean,
    modifier: Modifier,
) {
    val theme = LocalTheme.current

    val reversed = strings.reversed()
    val boardWidth = 270.dp
    // large widens the string spacing and both line widths below.
    val stringSpacing = if (large) 34.dp else 28.dp
    val labelWidth = 38.dp
    val lightLineWidth = if (large) 2.5.dp else 1.5.dp
    val activeLineWidth = if (large) 3.5.dp else 2.5.dp

    // Fret positions as fractions
    val fretPositions = listOf(0f, 0.137f, 0.259f, 0.367f, 0.459f, 0.544f, 0.619f, 0.685f,
        0.744f, 0.796f, 0.841f, 0.881f, 0.919f, 0.948f, 0.974f, 0.996f)
    // Single-dot frets; the 12th fret gets a double dot below
    val fretMarkerDots = listOf(3, 5, 7, 9, 15)

    // Smoothly animated dot X position
    val animatedDotX by animateFloatAsState(
        targetValue = (centDeviation.coerceIn(-50f, 50f) + 50f) / 100f * 0.97f + 0.015f,
        animationSpec = spring(dampingRatio = 0.7f),
        label = "centMarkerX"
    )

    // The canvas height is one spacing per string plus 14dp. For 6 strings at the small size that
    // is 28 × 6 + 14 = 182dp.
    val totalHeight = stringSpacing * reversed.size + 10.dp + 4.dp

    // The labels and the board together are centered within the full width.
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Labels column — aligned with string lines
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(0.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Labels are built in the same reversed order and use the same index conversion as
                // the canvas strings.
                for (index in reversed.indices) {
                    val info = reversed[index]
                    val stringIndex = strings.size - 1 - index
                    val isActive = stringIndex == activeIndex
                    val labelInteractionSource = remember { MutableInteractionSource() }
                    // Each label row is exactly one string spacing tall, so n labels take up
                    // spacing × n of the height.
                    Row(
                        modifier = Modifier
                            .height(stringSpacing)
                            .clickable(
                                interactionSource = labelInteractionSource,
                                indication = null
                            ) { onStringTap(stringIndex); onPlayReference?.invoke(info.standardFrequency) },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = info.displayName,
                            modifier = Modifier.width(labelWidth),
                            color = if (isActive) theme.accent else theme.textSecondary.copy(alpha = 0.45f),
                            fontSize = 11.sp,
                            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal
                        )
                        // Play reference tone button — visible on active string
                        if (isActive && onPlayReference != null) {
                            // A smaller 12dp version of the row icon, shown only beside the active
                            // label when a callback is set.
                            Icon(
                                imageVector = if (isPlayingReference) Icons.Filled.VolumeUp else Icons.Outlined.VolumeUp,
                                contentDescription = if (isPlayingReference) "Stop reference tone" else "Play reference tone",
                                modifier = Modifier
                                    .size(12.dp)
                                    .clickable { onPlayReference(info.standardFrequency) },
                                tint = theme.accent.copy(alpha = 0.7f)
                            )
                        }
                    }
                }
            }

            // Leaves a fixed 4dp gap between the labels and the board.
            Spacer(Modifier.width(4.dp))

            // Fretboard canvas
            Canvas(
                modifier = Modifier
                    .width(boardWidth)
                    .height(totalHeight)
                    .pointerInput(strings, onStringTap, onPlayReference) {
                        // A tap on the board picks the string whose band holds it, as stringYFrac
                        // lays the bands out, and then acts as a label tap.
                        detectTapGestures { tap ->
                            val index = ((tap.y / size.height - 0.026f) * reversed.size).toInt().coerceAtMost(reversed.lastIndex)
                            // Taps in the top 0.026 strip give a small negative number, which
                            // toInt truncates to 0, so they select the first drawn string. Taps
                            // past the last band are capped at lastIndex. With an empty list the
                            // index becomes -1, getOrNull returns null and the tap does nothing.
                            reversed.getOrNull(index)?.let { info ->
                                onStringTap(strings.size - 1 - index); onPlayReference?.invoke(info.standardFrequency)
                            }
                        }
                    }
            ) {
                val w = size.width
                val h = size.height
                val sp = stringSpacing.toPx()

                // Wood background
                drawRoundRect(
                    color = theme.fretboardWood,
                    cornerRadius = CornerRadius(6.dp.toPx())
                )

                // Nut (left edge accent)
                drawRect(
                    color = Color.Black.copy(alpha = 0.06f),
                    topLeft = Offset(0f, 0f),
                    size = Size(4.dp.toPx(), h)
                )

                // Fret wires (vertical lines)
                for ((f, frac) in fretPositions.withIndex()) {
                    // The positions are fractions of the board width, and the first (0f) is the
                    // nut. The nut is drawn thicker and fully opaque; the other wires are drawn at
                    // 55% alpha.
                    val x = frac * w
                    drawLine(
                        color = if (f == 0) theme.fretWire else theme.fretWire.copy(alpha = 0.55f),
                        start = Offset(x, 0f),
                        end = Offset(x, h),
                        strokeWidth = if (f == 0) 3.dp.toPx() else 1.5.dp.toPx()
                    )
                }

                // Fret markers (dots between strings 3 and 4)
                val markerY = (stringYFrac(reversed, 2) + stringYFrac(reversed, 3)) / 2f
                // The single dots sit midway between drawn strings 2 and 3, which is the middle
                // gap on a 6-string board. Fret 3, for example, lands at 0.313 of the width.
                for (fret in fretMarkerDots) {
                    val x = fretCenterXFrac(fretPositions, fret) * w
                    drawCircle(
                        color = theme.fretMarker,
                        radius = 4.dp.toPx(),
                        center = Offset(x, markerY * h)
                    )
                }
                // Double dots at 12th fret
                val y12Top = ((stringYFrac(reversed, 1) + stringYFrac(reversed, 2)) / 2f) * h
                // The 12th-fret pair sits one string gap above and one below the single dots:
                // between strings 1–2 and strings 3–4.
                val y12Bot = ((stringYFrac(reversed, 3) + stringYFrac(reversed, 4)) / 2f) * h
                // Fret 12 resolves to 0.9 of the board width.
                val x12 = fretCenterXFrac(fretPositions, 12) * w
                drawCircle(theme.fretMarker, radius = 4.dp.toPx(), center = Offset(x12, y12Top))
                drawCircle(theme.fretMarker, radius = 4.dp.toPx(), center = Offset(x12, y12Bot))

                // Strings
                for (index in reversed.indices) {
                    val stringIndex = strings.size - 1 - index
                    val isActive = stringIndex == activeIndex
                    // The same banding as the labels' tap mapping, so a tap and the line it
                    // selects agree.
                    val y = stringYFrac(reversed, index) * h
                    val startX = 0f
                    val endX = w

                    // Color: pitch-to-green interpolation for active string
                    val lineColor = if (isActive) {
                        // The same 0–1 score as the rows: at 1 the line is fully pitchInTune, and
                        // below 0.01 it stays plain accent.
                        val greenAmount = inTuneFactor(centDeviation)
                        if (greenAmount > 0.01f)
                            lerp(theme.accent, theme.pitchInTune, greenAmount)
                        else theme.accent
                    } else {
                        // Inactive strings are faint, slightly stronger in the large size.
                        theme.textSecondary.copy(alpha = if (large) 0.22f else 0.16f)
                    }

                    // Line widths are 3.5dp active and 2.5dp idle in the large size, 2.5dp and
                    // 1.5dp in the small size.
                    drawLine(
                        color = lineColor,
                        start = Offset(startX, y),
                        end = Offset(endX, y),
                        strokeWidth = (if (isActive) activeLineWidth else lightLineWidth).toPx()
                    )

                    // Floating cent marker on active string
                    if (isActive) {
                        // The marker takes the raw cent color, not the green blend used for the
                        // line.
                        val centColor = theme.centColor(centDeviation)
                        val markerRadius = 5.dp.toPx()
                        // The animated fraction maps -50 cents to 0.015, 0 to 0.5 and +50 to
                        // 0.985, so the marker stays 1.5% from each edge. Readings beyond ±50 are
                        // clamped first. The 0.7 spring damping lets it overshoot slightly before
                        // settling.
                        val mx = animatedDotX * w
                        // Filled marker
                        drawCircle(
                            color = centColor,
                            radius = markerRadius,
                            center = Offset(mx, y)
                        )
                        // White outline ring
                        drawCircle(
                            color = Color.White.copy(alpha = 0.5f),
                            radius = markerRadius,
                            center = Offset(mx, y),
                            style = Stroke(width = 1.dp.toPx())
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays the strings side by side in a horizontally scrolling row. Each one gets a 56dp tappable
 * column with its name, a 24×130dp board and its id. Only the active column draws a marker, whose
 * vertical position follows the cent deviation.
 */
@Composable
private fun HorizontalFretboard(
    strings: List<StringDisplayInfo>,
    activeIndex: Int,
    centDeviation: Float,
    isTuning: Boolean,
    tunerState: TunerDisplayState,
    large: Boolean,
    onStringTap: (Int) -> Unit,
    onPlayReference: ((Float) -> Unit)?,
    isPlayingReference: Boolean,
    modifier: Modifier,
) {
    val theme = LocalTheme.current
    val reversed = strings.reversed()
    // Every small board is 130dp tall.
    val rowHeight = 130.dp
    val labelFontSize = 11.sp
    val fretNumberFontSize = 10.sp

    // The row scrolls sideways when the columns are wider than the space they are given.
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each column sets up its own dot animation, and all of them track the same target. Only
        // the active column draws its dot.
        reversed.forEachIndexed { index, info ->
            val stringIndex = strings.size - 1 - index
            val isActive = stringIndex == activeIndex

            // Smoothly animated dot Y position
            val animatedDotY by animateFloatAsState(
                targetValue = (50f - centDeviation.coerceIn(-50f, 50f)) / 100f,
                animationSpec = spring(dampingRatio = 0.7f),
                label = "dotY"
            )

            // One interaction source per column; indication = null below means taps show no
            // ripple.
            val hStringInteractionSource = remember { MutableInteractionSource() }
            // The whole 56dp column, including its texts, is the tap target.
            Column(
                modifier = Modifier
                    .width(56.dp)
                    .clickable(
                        interactionSource = hStringInteractionSource,
                        indication = null
                    ) { onStringTap(stringIndex); onPlayReference?.invoke(info.standardFrequency) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = info.displayName,
                    color = if (isActive) theme.accent else theme.textSecondary.copy(alpha = 0.45f),
                    fontSize = labelFontSize,
                    fontWeight = if (isActive) FontWeight.SemiBold else FontWeight.Normal
                )
                Spacer(Modifier.height(4.dp))

                // The board is 24dp wide and rowHeight tall.
                Canvas(
                    modifier = Modifier
                        .width(24.dp)
                        .height(rowHeight)
                ) {
                    val w = size.width
                    val h = size.height

                    drawRoundRect(
                        color = theme.fretboardWood,
                        cornerRadius = CornerRadius(4.dp.toPx())
                    )

                    // Fret markers
                    for (fret in listOf(3, 5, 7, 9, 12, 15)) {
                        // Lines are spaced by fret number over 15, not by real fret spacing: fret
                        // 3 sits at 0.2h, fret 12 at 0.8h, and fret 15 on the bottom edge.
                        val y = (fret / 15f) * h
                        drawLine(
                            color = theme.fretWire.copy(alpha = 0.5f),
                            start = Offset(0f, y),
                            end = Offset(w, y),
                            strokeWidth = 1.dp.toPx()
                        )
                        // Fret 12 gets only its line, while each of the other marked frets also
                        // gets a dot.
                        if (fret != 12) {
                            drawCircle(
                                color = theme.fretMarker,
                                radius = 2.5.dp.toPx(),
                                center = Offset(w / 2f, y)
                            )
                        }
                    }

                    // Cent marker
                    if (isActive) {
                        val centColor = theme.centColor(centDeviation)
                        val markerRadius = 5.dp.toPx()
                        // The dot's fraction is (50 - cents) / 100: +50 cents puts it at the top,
                        // 0 at the middle and -50 at the bottom, so sharp readings rise.
                        drawCircle(
                            color = centColor,
                            radius = markerRadius,
                            center = Offset(w / 2f, animatedDotY * h)
                        )
                        drawCircle(
                            color = Color.White.copy(alpha = 0.5f),
                            radius = markerRadius,
                            center = Offset(w / 2f, animatedDotY * h),
                            style = Stroke(width = 1.dp.toPx())
                        )
                    }
                }

                Spacer(Modifier.height(4.dp))
                // The string's id is shown under its board, brighter on the active column.
                Text(
                    text = "${info.id}",
                    color = if (isActive) theme.textPrimary else theme.textSecondary.copy(alpha = 0.3f),
                    fontSize = fretNumberFontSize
                )
            }
        }
    }
}
