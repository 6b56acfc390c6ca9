/*
 * Draws a horizontal tuning meter for a cent deviation between -50 and +50: a row of tick labels,
 * then a canvas track with a vertical indicator and a floating value label. CentMeter clamps
 * cents, maps them to a spring-animated 0..1 progress and turns that into one pixel x. Both the
 * canvas indicator and the label are placed at that x. The track comes from one of two DrawScope
 * helpers picked by style. Colors come from LocalTheme, and the caller's color applies only while
 * highlighted.
 */
package com.seldaria.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldaria.app.locale.LocaleManager
import com.seldaria.app.models.Theme
import com.seldaria.app.ui.theme.LocalTheme

import kotlin.math.abs

@Composable
fun CentMeter(
    cents: Float, // clamped to -50..+50 on the meter
    highlighted: Boolean,
    color: Color? = null,
    meterWidth: Dp = 260.dp,
    barHeight: Dp = 8.dp,
    style: CentMeterStyle = CentMeterStyle.BAR,
    modifier: Modifier = Modifier,
) {
    val theme = LocalTheme.current
    val density = LocalDensity.current
    // The caller's color wins only when highlighted is true and color is non-null. Otherwise
    // theme.centColor receives the raw, unclamped cents.
    val effectiveColor = if (highlighted && color != null) color else theme.centColor(cents)

    // Maps cents to 0..1. For example, -25 gives (−25+50)/100 = 0.25, and +80 is clamped to 50,
    // giving 1.0. The spring animates toward each new target so the indicator glides instead of
    // jumping.
    val progress by animateFloatAsState(
        targetValue = ((cents.coerceIn(-50f, 50f) + 50f) / 100f),
        animationSpec = spring(dampingRatio = 0.7f, stiffness = 1500f),
        label = "centMeterPosition",
    )

    val labelText = when {
        // Near-zero values (|cents| < 0.05) would print as ±0.0, so the label is hidden unless
        // highlighted. A highlighted value is always shown; for example, 3.27 formats as "+3.3¢".
        abs(cents) < 0.05f && !highlighted -> ""
        else -> "%+.1f¢".format(cents)
    }

    val meterWidthPx = with(density) { meterWidth.toPx() }
    val barHeightPx = with(density) { barHeight.toPx() }
    // Both the canvas indicator and the label use this x, which is computed from meterWidth rather
    // than the canvas size. They line up because the Box below is exactly meterWidth wide. At
    // density 2, a 260dp meter is 520px, so progress 0.25 gives x = 130px.
    val indicatorX = meterWidthPx * progress

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Tick labels
        Row(
            modifier = Modifier.width(meterWidth),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // SpaceBetween places these three labels at the left edge, center and right edge,
            // roughly over -50, 0 and +50. The end labels use the far color and the center label
            // the near color.
            Text(
                text = LocaleManager.string("cent_meter.tick_neg50"),
                fontSize = 10.sp,
                color = theme.centDeviationFar,
            )
            Text(
                text = LocaleManager.string("cent_meter.tick_zero"),
                fontSize = 10.sp,
                color = theme.centDeviationNear,
            )
            Text(
                text = LocaleManager.string("cent_meter.tick_pos50"),
                fontSize = 10.sp,
                color = theme.centDeviationFar,
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Canvas for the meter bar
        Box(
            modifier = Modifier
                .width(meterWidth)
                .height(20.dp + barHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            Canvas(
                modifier = Modifier.fillMaxSize(),
            ) {
                // Only LINE selects the thin track; BAR and any other style value fall to the
                // rounded bar.
                when (style) {
                    CentMeterStyle.LINE -> drawLineTrack(meterWidthPx, barHeightPx, theme)
                    else -> drawBarTrack(meterWidthPx, barHeightPx, theme)
                }

                // Indicator
                val indicatorWidth = if (style == CentMeterStyle.LINE) 2.dp.toPx() else 3.dp.toPx()
                // The indicator is centered vertically and extends 2dp beyond the bar on each
                // side.
                val centerY = size.height / 2f
                drawLine(
                    color = effectiveColor,
                    start = Offset(indicatorX, centerY - barHeightPx / 2f - 2.dp.toPx()),
                    end = Offset(indicatorX, centerY + barHeightPx / 2f + 2.dp.toPx()),
                    strokeWidth = indicatorWidth,
                )
            }

            // Cent value label above the indicator
            if (labelText.isNotEmpty()) {
                // The pixel x is converted back to dp and shifted left 18dp so the label sits
                // roughly centered over the indicator. The y offset of -8dp lifts it above the top
                // of the box.
                val labelOffsetX = with(density) { indicatorX.toDp() } - 18.dp
                Text(
                    text = labelText,
                    modifier = Modifier.offset(x = labelOffsetX, y = (-8).dp),
                    fontSize = 11.sp,
                    color = effectiveColor,
                )
            }
        }
    }
}

/**
 * Draws a pill-shaped background, since a corner radius of half the bar height rounds the ends
 * fully. A zero line at half the width marks progress 0.5.
 */
private fun DrawScope.drawBarTrack(
    meterWidth: Float,
    barHeight: Float,
    theme: Theme,
) {
    val centerY = size.height / 2f
    val cornerRadius = barHeight / 2f

    // Background bar
    drawRoundRect(
        color = theme.meterBackground,
        topLeft = Offset(0f, centerY - barHeight / 2f),
        size = Size(meterWidth, barHeight),
        cornerRadius = CornerRadius(cornerRadius),
    )

    // Zero line
    drawLine(
        color = theme.centDeviationNear.copy(alpha = 0.6f),
        start = Offset(meterWidth / 2f, centerY - barHeight / 2f - 2.dp.toPx()),
        end = Offset(meterWidth / 2f, centerY + barHeight / 2f + 2.dp.toPx()),
        strokeWidth = 2.dp.toPx(),
    )
}

private fun DrawScope.drawLineTrack(
    meterWidth: Float,
    barHeight: Float,
    theme: Theme,
) {
    val centerY = size.height / 2f
    val lineColor = theme.textSecondary.copy(alpha = 0.2f)

    // Main line
    drawLine(
        color = lineColor,
        start = Offset(0f, centerY),
        end = Offset(meterWidth, centerY),
        strokeWidth = 1.dp.toPx(),
    )

    // Tick marks at -50, -25, 0, 25, 50
    val ticks = listOf(-50f, -25f, 0f, 25f, 50f)
    for (cents in ticks) {
        // Uses the same mapping as progress. For example, -25 lands at 0.25 × meterWidth and 0 at
        // the midpoint.
        val x = ((cents + 50f) / 100f) * meterWidth
        val isZero = cents == 0f
        val tickColor = if (isZero) theme.centDeviationNear.copy(alpha = 0.5f) else theme.textSecondary.copy(alpha = 0.25f)
        // The zero tick is 8dp tall with a 1.5dp stroke, compared with 4dp and 1dp for the other
        // ticks, so the target stands out.
        val tickHeight = if (isZero) 8.dp else 4.dp
        drawLine(
            color = tickColor,
            start = Offset(x, centerY - tickHeight.toPx() / 2f),
            end = Offset(x, centerY + tickHeight.toPx() / 2f),
            strokeWidth = if (isZero) 1.5.dp.toPx() else 1.dp.toPx(),
        )
    }
}
