/*
 * Holds a map from color-role names to raw color strings and turns each one into a Compose Color
 * on every property read, through hexToColor. When a key is absent, the getter returns a built-in
 * default. Some defaults are taken from other roles, so they follow whatever the theme sets for
 * those roles. The two companion factories decide which keys a theme can ever carry: global themes
 * and instrument themes store different key sets. The mapping functions turn tuner state, cent
 * deviation, signal strength and tuning status into one of these role colors.
 */
package com.seldaria.app.models

import androidx.compose.ui.graphics.Color
import com.seldaria.app.ui.theme.hexToColor

/**
 * Theme — a thin raw-string wrapper. Parsing happens on access.
 */
class Theme private constructor(
    val id: String,
    private val store: Map<String, String>
) {
    /**
     * fromInstrument never stores background, so instrument themes always get White here and,
     * through layoutBackgroundLine, for the background line as well.
     */
    val background: Color get() = store["background"]?.hexToColor() ?: Color.White
    /**
     * Only fromGlobal stores this key, so instrument themes always get this default.
     */
    val backgroundSecondary: Color get() = store["backgroundSecondary"]?.hexToColor() ?: Color(0xFFF2F2F7)
    val textPrimary: Color get() = store["textPrimary"]?.hexToColor() ?: Color.Black
    /**
     * This resolved value is also the base for the fret and drum-rim defaults further down.
     */
    val textSecondary: Color get() = store["textSecondary"]?.hexToColor() ?: Color.Black.copy(alpha = 0.4f)
    val accent: Color get() = store["accent"]?.hexToColor() ?: Color(0xFF007AFF)
    val statusIdle: Color get() = store["statusIdle"]?.hexToColor() ?: Color(0xFF8E8E93)
    val statusListening: Color get() = store["statusListening"]?.hexToColor() ?: Color(0xFF007AFF)
    val statusDetected: Color get() = store["statusDetected"]?.hexToColor() ?: Color(0xFFFF9500)
    val statusLocked: Color get() = store["statusLocked"]?.hexToColor() ?: Color(0xFF34C759)
    /**
     * The three cent-deviation keys are stored only by fromInstrument, so global themes always use
     * these defaults.
     */
    val centDeviationNear: Color get() = store["centDeviationNear"]?.hexToColor() ?: Color(0xFF34C759)
    val centDeviationMid: Color get() = store["centDeviationMid"]?.hexToColor() ?: Color(0xFFFFCC00)
    val centDeviationFar: Color get() = store["centDeviationFar"]?.hexToColor() ?: Color(0xFFFF3B30)
    val signalStrong: Color get() = store["signalStrong"]?.hexToColor() ?: Color(0xFF34C759)
    val signalMedium: Color get() = store["signalMedium"]?.hexToColor() ?: Color(0xFFFFCC00)
    val signalWeak: Color get() = store["signalWeak"]?.hexToColor() ?: Color(0xFFFF3B30)
    val selectionOverlay: Color get() = store["selectionOverlay"]?.hexToColor() ?: Color(0xFF007AFF).copy(alpha = 0.08f)
    val surfaceOverlay: Color get() = store["surfaceOverlay"]?.hexToColor() ?: Color.Gray.copy(alpha = 0.15f)
    val meterBackground: Color get() = store["meterBackground"]?.hexToColor() ?: Color.Gray.copy(alpha = 0.2f)
    /**
     * Pitch and drum keys are stored only by fromInstrument, and only when the instrument colors
     * supply a non-null value.
     */
    val pitchTooLow: Color get() = store["pitchTooLow"]?.hexToColor() ?: Color(0xFFFF3B30)
    val pitchInTune: Color get() = store["pitchInTune"]?.hexToColor() ?: Color(0xFF34C759)
    val pitchTooHigh: Color get() = store["pitchTooHigh"]?.hexToColor() ?: Color(0xFFFF3B30)
    val drumSharp: Color get() = store["drumSharp"]?.hexToColor() ?: Color(0xFFFF3B30)
    val drumInTune: Color get() = store["drumInTune"]?.hexToColor() ?: Color(0xFF34C759)
    val drumFlat: Color get() = store["drumFlat"]?.hexToColor() ?: Color(0xFFFF9500)
    /**
     * Banner and button keys are stored only by fromGlobal, so instrument themes always use these
     * defaults.
     */
    val bannerInfo: Color get() = store["bannerInfo"]?.hexToColor() ?: Color(0xFF007AFF).copy(alpha = 0.08f)
    val bannerWarning: Color get() = store["bannerWarning"]?.hexToColor() ?: Color(0xFFFF9500).copy(alpha = 0.10f)
    val buttonStopTuning: Color get() = store["buttonStopTuning"]?.hexToColor() ?: Color(0xFFFF3B30)
    val buttonStartTuning: Color get() = store["buttonStartTuning"]?.hexToColor() ?: Color(0xFF007AFF)

    /**
     * Layout background-line color.
     *
     * Global themes: `[layoutBackgroundLine]` if present, otherwise `background`.
     * Instrument themes: **always** `background`.
     */
    val layoutBackgroundLine: Color get() = store["layoutBackgroundLine"]?.hexToColor() ?: background

    // Instrument-section-only keys with defaults.
    val fretboardWood: Color get() = store["fretboardWood"]?.hexToColor() ?: surfaceOverlay
    /**
     * copy(alpha) replaces alpha rather than scaling it. With the default textSecondary (black at
     * 0.4), the result is black at 0.30, not 0.12.
     */
    val fretWire: Color get() = store["fretWire"]?.hexToColor() ?: textSecondary.copy(alpha = 0.30f)
    val fretMarker: Color get() = store["fretMarker"]?.hexToColor() ?: textSecondary.copy(alpha = 0.18f)
    /**
     * Both factories store surfaceOverlay, so this default follows the theme's own overlay color
     * rather than the gray fallback.
     */
    val drumHeadFill: Color get() = store["drumHeadFill"]?.hexToColor() ?: surfaceOverlay
    val drumRimStroke: Color get() = store["drumRimStroke"]?.hexToColor() ?: textSecondary.copy(alpha = 0.35f)

    /**
     * The when covers every enum value, so a new TunerDisplayState value must be added here.
     * FINISHED reuses the locked color.
     */
    fun statusColor(forState: TunerDisplayState): Color = when (forState) {
        TunerDisplayState.IDLE -> statusIdle
        TunerDisplayState.LISTENING -> statusListening
        TunerDisplayState.DETECTED -> statusDetected
        TunerDisplayState.LOCKED -> statusLocked
        TunerDisplayState.FINISHED -> statusLocked
    }

    /**
     * abs makes sharp and flat deviations symmetric, and the bounds are strict. For example, -4.9
     * gives near, 5 gives mid, and 15 gives far. NaN fails both comparisons and lands on far.
     */
    fun centColor(forDeviation: Float): Color {
        val absD = kotlin.math.abs(forDeviation)
        return when {
            absD < 5 -> centDeviationNear
            absD < 15 -> centDeviationMid
            else -> centDeviationFar
        }
    }

    /**
     * Strength is compared with strict greater-than and without abs. So 0.6 gives medium, 0.3
     * gives weak, and any negative value gives weak.
     */
    fun signalColor(forStrength: Float): Color {
        return when {
            forStrength > 0.6f -> signalStrong
            forStrength > 0.3f -> signalMedium
            else -> signalWeak
        }
    }

    /**
     * The when covers every enum value, so a new DrumTuningStatus value fails to compile until it
     * is mapped here.
     */
    fun drumStatusColor(forStatus: DrumTuningStatus): Color = when (forStatus) {
        DrumTuningStatus.SHARP -> drumSharp
        DrumTuningStatus.IN_TUNE -> drumInTune
        DrumTuningStatus.FLAT -> drumFlat
    }

    /**
     * Maps a pitch tuning status to its color.
     */
    fun pitchStatusColor(forStatus: PitchTuningStatus): Color = when (forStatus) {
        PitchTuningStatus.TOO_LOW -> pitchTooLow
        PitchTuningStatus.IN_TUNE -> pitchInTune
        PitchTuningStatus.TOO_HIGH -> pitchTooHigh
    }

    companion object {
        /**
         * linkedMapOf returns a mutable map, which lets the optional layout-line key be added
         * after the required entries.
         */
        fun fromGlobal(id: String, colors: GlobalColors): Theme {
            val store = linkedMapOf(
                "background" to colors.background,
                "backgroundSecondary" to colors.backgroundSecondary,
                "textPrimary" to colors.textPrimary,
                "textSecondary" to colors.textSecondary,
                "accent" to colors.accent,
                "surfaceOverlay" to colors.surfaceOverlay,
                "selectionOverlay" to colors.selectionOverlay,
                "meterBackground" to colors.meterBackground,
                "signalStrong" to colors.signalStrong,
                "signalMedium" to colors.signalMedium,
                "signalWeak" to colors.signalWeak,
                "bannerInfo" to colors.bannerInfo,
                "bannerWarning" to colors.bannerWarning,
                "buttonStopTuning" to colors.buttonStopTuning,
                "buttonStartTuning" to colors.buttonStartTuning,
                "statusIdle" to colors.statusIdle,
                "statusListening" to colors.statusListening,
                "statusDetected" to colors.statusDetected,
                "statusLocked" to colors.statusLocked
            )
            // Optional layout background-line; when absent the
            // `layoutBackgroundLine` getter falls back to `background`.
            colors.layoutBackgroundLine?.let { store["layoutBackgroundLine"] = it }
            return Theme(id, store)
        }

        /**
         * The store gets no background, backgroundSecondary, banner, button or layout-line keys,
         * so instrument themes always read those roles from the getter defaults.
         */
        fun fromInstrument(id: String, colors: InstrumentColors): Theme {
            val store = linkedMapOf(
                "textPrimary" to colors.textPrimary,
                "textSecondary" to colors.textSecondary,
                "accent" to colors.accent,
                "surfaceOverlay" to colors.surfaceOverlay,
                "selectionOverlay" to colors.selectionOverlay,
                "statusIdle" to colors.statusIdle,
                "statusListening" to colors.statusListening,
                "statusDetected" to colors.statusDetected,
                "statusLocked" to colors.statusLocked,
                "centDeviationNear" to colors.centDeviationNear,
                "centDeviationMid" to colors.centDeviationMid,
                "centDeviationFar" to colors.centDeviationFar,
                "signalStrong" to colors.signalStrong,
                "signalMedium" to colors.signalMedium,
                "signalWeak" to colors.signalWeak,
                "meterBackground" to colors.meterBackground
            )
            // Populate optional extras only if present so the default
            // fallback chain in the getters remains effective for themes
            // that don't declare them.
            colors.pitchTooLow?.let { store["pitchTooLow"] = it }
            colors.pitchInTune?.let { store["pitchInTune"] = it }
            colors.pitchTooHigh?.let { store["pitchTooHigh"] = it }
            // Instrument-section-only roles; when absent the getters fall
            // back to their defaults.
            colors.fretboardWood?.let { store["fretboardWood"] = it }
            // Fret wire and marker defaults derive from the resolved textSecondary, so leaving
            // these out keeps them tied to the theme's secondary text color.
            colors.fretWire?.let { store["fretWire"] = it }
            colors.fretMarker?.let { store["fretMarker"] = it }
            colors.drumSharp?.let { store["drumSharp"] = it }
            colors.drumInTune?.let { store["drumInTune"] = it }
            colors.drumFlat?.let { store["drumFlat"] = it }
            colors.drumHeadFill?.let { store["drumHeadFill"] = it }
            colors.drumRimStroke?.let { store["drumRimStroke"] = it }
            return Theme(id, store)
        }
    }
}
