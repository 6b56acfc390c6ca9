/*
 * Draws a compact horizontal signal meter: a status dot, a rounded track with an animated fill,
 * and a percentage label. The incoming level is clamped to 0–1 and animated, and the fill width
 * follows that animated value. The label reads the raw level directly. All colours come from the
 * theme provided through LocalTheme.
 */
package com.seldaria.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldaria.app.models.Theme
import com.seldaria.app.ui.theme.LocalTheme

/**
 * Signal strength indicator with a status dot, a level bar and a percentage label.
 */
@Composable
fun SignalStrengthBar(
    level: Float, // 0.0 - 1.0
    isStrong: Boolean,
    modifier: Modifier = Modifier
) {
    // The theme is read from the composition local, so the whole meter recolours whenever a
    // different theme is provided.
    val theme: Theme = LocalTheme.current

    // Clamping keeps the fill inside the track; for example, a level of 1.3 animates to 1.0. Each
    // new level eases from the current value over 200 ms instead of jumping.
    val animatedLevel by animateFloatAsState(
        targetValue = level.coerceIn(0f, 1f),
        animationSpec = tween(200),
        label = "signalStrength"
    )

    // The bar takes the width left after the dot and label, through its weight.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Small dot indicator
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(CircleShape)
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The radius is half the smaller side, so the circle fills the 6 dp box. It is
                // signalStrong only when isStrong is true.
                drawCircle(
                    color = if (isStrong) theme.signalStrong else theme.surfaceOverlay,
                    radius = size.minDimension / 2
                )
            }
        }

        // Small bar
        Canvas(
            modifier = Modifier
                .weight(1f)
                .height(4.dp)
        ) {
            // Track
            drawRoundRect(
                color = theme.meterBackground,
                cornerRadius = CornerRadius(2.dp.toPx())
            )

            // Fill
            if (animatedLevel > 0f) {
                // The fill width is the track width times the animated level; for example, 0.5 on
                // a 120 px track gives 60 px. The fill's colour is chosen by the theme for that
                // level.
                drawRoundRect(
                    color = theme.signalColor(animatedLevel),
                    size = Size(
                        width = size.width * animatedLevel,
                        height = size.height
                    ),
                    cornerRadius = CornerRadius(2.dp.toPx())
                )
            }
        }

        // The label uses the raw level rather than the clamped or animated one, so it changes at
        // once; 0.456 shows "46%", with "%%" producing the literal sign.
        Text(
            text = "%.0f%%".format(level * 100),
            color = theme.textSecondary,
            fontSize = 9.sp,
            fontWeight = FontWeight.Light
        )
    }
}
