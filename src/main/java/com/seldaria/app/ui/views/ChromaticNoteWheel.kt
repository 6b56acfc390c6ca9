/*
 * Draws a tuner readout as a Compose column: a status dot and label, a 240dp wheel of the twelve
 * chromatic notes with an animated needle, a cent meter, and a pitch-status badge. The detected
 * note name picks a wheel index, and cents both nudge the needle inside that note's sector and
 * feed inTuneFactor. That factor blends the background, ring, needle and text toward the locked
 * colour. The tuner state decides whether the blending and badge text apply, isActive dims the
 * wheel surface, and a change of isLocked to true fires a short fading flash.
 */
package com.seldaria.app.ui.views

import android.graphics.Typeface
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldaria.app.models.NoteDisplayInfo
import com.seldaria.app.models.PitchTuningStatus
import com.seldaria.app.models.TunerDisplayState
import com.seldaria.app.ui.components.CentMeter
import com.seldaria.app.ui.components.CentMeterStyle
import com.seldaria.app.ui.theme.LocalTheme
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** How close to perfect pitch (0.0 = far off, 1.0 = dead on) */
private fun inTuneFactor(centDeviation: Float): Float {
    val absCents = abs(centDeviation)
    if (absCents <= 5f) return 1f
    if (absCents >= 50f) return 0f
    // Between the 5-cent and 50-cent limits the closeness falls off cubically, so it drops fast
    // once off pitch: 27.5 cents gives t = 0.5, linear = 0.5, result 0.125.
    val t = (absCents - 5f) / 45f
    val linear = 1f - t
    return linear * linear * linear
}

@Composable
fun ChromaticNoteWheel(
    detectedNote: NoteDisplayInfo,
    cents: Float,
    frequency: Float,
    isLocked: Boolean,
    tunerState: TunerDisplayState,
    isActive: Boolean,
    modifier: Modifier = Modifier
) {
    val theme = LocalTheme.current
    val noteNames = listOf("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B")
    // indexOf gives -1 for any name not in this sharp-only list, such as a placeholder. The needle
    // then parks at -90 degrees and is not drawn.
    val activeIndex = noteNames.indexOf(detectedNote.name)

    // Needle angle follows the active note, offset by the cent deviation
    val needleAngle by animateFloatAsState(
        targetValue = if (activeIndex < 0) -90f
        else activeIndex * 30f - 90f + (cents.coerceIn(-50f, 50f) / 50f * 12f),
        animationSpec = spring(dampingRatio = 0.7f, stiffness = 1500f),
        label = "needleAngle"
    )

    // Lock flash
    val lockFlashAlpha = remember { Animatable(0f) }
    // Keyed on isLocked, so the effect restarts on every change but flashes only when the new
    // value is true. It jumps to 0.25 alpha, then fades to zero over 500 ms.
    LaunchedEffect(isLocked) {
        if (isLocked) {
            lockFlashAlpha.snapTo(0.25f)
            lockFlashAlpha.animateTo(0f, animationSpec = tween(500))
        }
    }

    val surfaceAlpha by animateFloatAsState(
        targetValue = if (isActive) 1f else 0.35f,
        animationSpec = tween(300), label = "surfaceAlpha"
    )

    // The in-tune blend applies only while a pitch is detected or locked. In other states the text
    // keeps the theme's plain status colour.
    val isDetectedOrLocked = tunerState == TunerDisplayState.DETECTED || tunerState == TunerDisplayState.LOCKED
    // Smooth 0→1 based on how close to perfect pitch
    val inTune = if (isDetectedOrLocked) inTuneFactor(cents) else 0f
    // The 0.01 cutoff skips blending for the tiny cubic values near 50 cents, where the result
    // would barely differ from the base colour.
    val textColor = if (inTune > 0.01f) {
        lerp(theme.textSecondary, theme.statusLocked, inTune)
    } else theme.statusColor(tunerState)

    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Status indicator
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // When idle the dot shrinks from 6dp to 4.8dp. The spring gives a slight overshoot
            // when the state changes.
            val statusScale by animateFloatAsState(
                targetValue = if (tunerState != TunerDisplayState.IDLE) 1f else 0.8f,
                animationSpec = spring(dampingRatio = 0.6f), label = "statusScale"
            )
            Canvas(modifier = Modifier.size((6f * statusScale).dp)) {
                drawCircle(color = textColor, radius = size.minDimension / 2f)
            }
            Text(text = tunerState.displayName, color = textColor, fontSize = 20.sp, fontWeight = FontWeight.Light)
        }

        Spacer(Modifier.height(10.dp))

        // Wheel
        Canvas(modifier = Modifier.size(240.dp)) {
            val cx = size.width / 2f
            val cy = size.height / 2f
            // The radius comes from the width alone, assuming the square 240dp canvas. The fixed
            // 95dp ticks and 105dp labels therefore sit inside its 120dp edge.
            val radius = size.width / 2f
            val noteRadius = 95.dp.toPx()
            val labelOffset = 105.dp.toPx()

            // Background — smoothly blend toward the locked color as it gets in tune
            drawCircle(
                color = if (inTune > 0.01f) {
                    lerp(theme.surfaceOverlay, theme.statusLocked, inTune).copy(alpha = surfaceAlpha)
                } else theme.surfaceOverlay.copy(alpha = surfaceAlpha),
                radius = radius
            )

            // Lock flash
            if (lockFlashAlpha.value > 0f) {
                drawCircle(color = theme.statusLocked.copy(alpha = lockFlashAlpha.value), radius = radius)
            }

            // Outer ring — smoothly thicken and take the locked color as it gets in tune
            val ringTune = inTuneFactor(cents)
            val ringColor = if (ringTune > 0.01f) {
                lerp(theme.textSecondary, theme.statusLocked, ringTune).copy(alpha = 0.12f + ringTune * 0.23f)
            } else theme.textSecondary.copy(alpha = 0.12f)
            val ringWidth = if (ringTune > 0.01f) (1f + ringTune).dp.toPx() else 1.dp.toPx()
            drawCircle(
                color = ringColor,
                radius = radius, style = Stroke(width = ringWidth)
            )

            // Note divisions + labels
            for (i in 0 until 12) {
                // This uses the same angle formula as the needle without the cent offset, so a
                // centred needle points straight at its label.
                val angleRad = Math.toRadians((i * 30f - 90f).toDouble())
                val isActive = i == activeIndex
                val tickColor = if (isActive) theme.accent else theme.textSecondary
                val tickAlpha = if (isActive) 0.18f else 0.08f
                val tickWidth = if (isActive) 1.5.dp.toPx() else 1.dp.toPx()
                val endX = cx + cos(angleRad).toFloat() * noteRadius
                val endY = cy + sin(angleRad).toFloat() * noteRadius

                drawLine(color = tickColor.copy(alpha = tickAlpha), start = Offset(cx, cy), end = Offset(endX, endY), strokeWidth = tickWidth)

                val labelX = cx + cos(angleRad).toFloat() * labelOffset
                val labelY = cy + sin(angleRad).toFloat() * labelOffset
                val lColor = if (isActive) theme.accent else theme.textSecondary.copy(alpha = 0.5f)
                val lSize = (if (isActive) 14 else 11).sp.toPx()
                val lWeight = if (isActive) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

                // drawText places y on the text baseline. Adding a third of the text size lowers
                // the label so it sits roughly centred on the tick end.
                drawContext.canvas.nativeCanvas.drawText(noteNames[i], labelX, labelY + lSize / 3f,
                    android.graphics.Paint().apply {
                        // Compose colour channels are floats from 0 to 1. They are scaled to the
                        // 0–255 integers that the platform ARGB colour expects.
                        color = android.graphics.Color.argb((lColor.alpha * 255).toInt(), (lColor.red * 255).toInt(), (lColor.green * 255).toInt(), (lColor.blue * 255).toInt())
                        textSize = lSize; textAlign = android.graphics.Paint.Align.CENTER; isAntiAlias = true; typeface = lWeight
                    })
            }

            // Needle + knob
            if (activeIndex >= 0) {
                val nRad = Math.toRadians(needleAngle.toDouble())
                val nCos = cos(nRad).toFloat()
                val nSin = sin(nRad).toFloat()
                // The needle is 85dp long, and the knob at 82dp sits just short of its tip, both
                // inside the 95dp ticks.
                val needleLength = 85.dp.toPx()
                val needleTune = inTuneFactor(cents)

                drawLine(
                    color = if (needleTune > 0.01f) lerp(theme.accent, theme.statusLocked, needleTune) else theme.accent,
                    start = Offset(cx, cy),
                    end = Offset(cx + needleLength * nCos, cy + needleLength * nSin),
                    strokeWidth = 2.dp.toPx()
                )
                // The knob colour comes from the raw cents through the theme, apart from the
                // in-tune blend used for the needle line.
                val knobColor = theme.centColor(cents)
                val knobR = 82.dp.toPx()
                val knobX = cx + knobR * nCos
                val knobY = cy + knobR * nSin
                drawCircle(color = knobColor, radius = 5.dp.toPx(), center = Offset(knobX, knobY))
                drawCircle(color = Color.White.copy(alpha = 0.5f), radius = 5.dp.toPx(), center = Offset(knobX, knobY), style = Stroke(1.dp.toPx()))
            }

            // A frequency of zero or below shows a placeholder. The formatted value uses the
            // default locale, so the decimal separator may vary.
            val freqText = if (frequency > 0) "%.1f".format(frequency) else "--.-"
            // The "--" placeholder becomes a single space, so nothing visible is drawn under the
            // frequency.
            val nameText = if (detectedNote.displayName != "--") detectedNote.displayName else " "

            drawContext.canvas.nativeCanvas.drawText(freqText, cx, cy - 4.dp.toPx(), android.graphics.Paint().apply {
                color = android.graphics.Color.argb((theme.textPrimary.alpha * 255).toInt(), (theme.textPrimary.red * 255).toInt(), (theme.textPrimary.green * 255).toInt(), (theme.textPrimary.blue * 255).toInt())
                textSize = 36.sp.toPx(); textAlign = android.graphics.Paint.Align.CENTER; isAntiAlias = true
            })
            drawContext.canvas.nativeCanvas.drawText(nameText, cx, cy + 18.dp.toPx(), android.graphics.Paint().apply {
                color = android.graphics.Color.argb((theme.textSecondary.alpha * 255).toInt(), (theme.textSecondary.red * 255).toInt(), (theme.textSecondary.green * 255).toInt(), (theme.textSecondary.blue * 255).toInt())
                textSize = 20.sp.toPx(); textAlign = android.graphics.Paint.Align.CENTER; isAntiAlias = true
            })
        }

        Spacer(Modifier.height(10.dp))

        // The meter is highlighted only while locked. It is dimmed to 0.35 alpha unless a pitch is
        // detected or locked, matching the wheel's inactive alpha.
        CentMeter(
            cents = cents, highlighted = isLocked, meterWidth = 200.dp, barHeight = 4.dp,
            style = CentMeterStyle.LINE,
            modifier = Modifier.alpha(if (isDetectedOrLocked) 1f else 0.35f)
        )

        val pitchStatus = PitchTuningStatus.fromCents(cents)
        // When not detecting, a single space keeps the badge's height and border visible without
        // any status text. The colour still follows the cents.
        val statusText = if (isDetectedOrLocked) pitchStatus.displayName else " "
        val statusColor = theme.pitchStatusColor(pitchStatus)
        Text(
            text = statusText,
            modifier = Modifier
                .background(statusColor.copy(alpha = 0.1f), RoundedCornerShape(6.dp))
                .border(1.5.dp, statusColor.copy(alpha = 0.4f), RoundedCornerShape(6.dp))
                .padding(horizontal = 10.dp, vertical = 3.dp),
            color = statusColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
        )
    }
}
