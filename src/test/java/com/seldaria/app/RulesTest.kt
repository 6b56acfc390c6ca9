/*
 * Checks the models' pure rules on the plain JVM: hex colour parsing, the theme's fallback chain,
 * the cent and signal colour bands, the tuning status thresholds, the decoding of state codes,
 * note frequencies counted from A440, and display-name fallbacks. No Android runtime or locale is
 * loaded, so every value comes from the models' own defaults and arithmetic.
 */
package com.seldaria.app

import androidx.compose.ui.graphics.Color
import com.seldaria.app.models.DrumTuningStatus
import com.seldaria.app.models.GlobalColors
import com.seldaria.app.models.GuitarOrientation
import com.seldaria.app.models.InstrumentColors
import com.seldaria.app.models.LayoutMode
import com.seldaria.app.models.PitchTuningStatus
import com.seldaria.app.models.StringDisplayInfo
import com.seldaria.app.models.Theme
import com.seldaria.app.models.TunerDisplayState
import com.seldaria.app.models.displayName
import com.seldaria.app.ui.theme.hexToColor
import org.junit.Assert.assertEquals
import org.junit.Test

/** The models' rules, on the plain JVM, where no language is loaded. */
class RulesTest {

    @Test
    fun hexToColorReadsSixAndEightDigitsAndFlagsMalformedOnes() {
        // With six digits, alpha is opaque. With eight digits, the first pair is alpha, so
        // "#80FF0000" is red at alpha 128.
        assertEquals(Color(0xFF, 0x80, 0x00), hexToColor("#FF8000"))
        assertEquals(Color(255, 0, 0, 128), hexToColor("#80FF0000"))
        // A three-digit form gives red, and non-hex digits give black.
        assertEquals(Color.Red, hexToColor("#FFF"))
        assertEquals(Color.Black, hexToColor("#GGGGGG"))
    }

    @Test
    fun themeFallsBackThroughItsChain() {
        // With only textSecondary set, background defaults to white, fret wire and fret marker are
        // textSecondary at alpha 0.30 and 0.18, and the wood falls back to surfaceOverlay.
        val instrument = Theme.fromInstrument("guitar", InstrumentColors(textSecondary = "#FF0000"))
        assertEquals(Color.White, instrument.background)
        assertEquals(Color.Red.copy(alpha = 0.30f), instrument.fretWire)
        assertEquals(Color.Red.copy(alpha = 0.18f), instrument.fretMarker)
        assertEquals(instrument.surfaceOverlay, instrument.fretboardWood)

        // In a global theme, layoutBackgroundLine follows background, and unset cent colours keep
        // their defaults, such as 0xFF34C759 for near.
        val global = Theme.fromGlobal("light", GlobalColors(background = "#102030"))
        assertEquals(hexToColor("#102030"), global.layoutBackgroundLine)
        assertEquals(Color(0xFF34C759), global.centDeviationNear)
    }

    @Test
    fun centAndSignalColoursFollowTheirBands() {
        val theme = Theme.fromInstrument("t", InstrumentColors())
        val near = theme.centDeviationNear
        val mid = theme.centDeviationMid
        val far = theme.centDeviationFar
        // For cents: below 5 in magnitude is near, 5 up to 15 is mid, and 15 or more is far, with
        // NaN counted as far. For signal: above 0.6 is strong, above 0.3 up to 0.6 is medium, and
        // 0.3 or less is weak, with NaN counted as weak.
        assertEquals(listOf(near, mid, mid, mid, far, far), listOf(4.9f, 5f, -7f, 14.9f, -15f, Float.NaN).map(theme::centColor))
        val strong = theme.signalStrong
        val medium = theme.signalMedium
        val weak = theme.signalWeak
        assertEquals(listOf(strong, medium, medium, weak, weak), listOf(0.61f, 0.6f, 0.31f, 0.3f, Float.NaN).map(theme::signalColor))
    }

    @Test
    fun tuningStatusesHaveInclusiveFiveCentThresholds() {
        // Exactly ±5 cents still counts as in tune; 5.1 does not.
        assertEquals(
            listOf(PitchTuningStatus.IN_TUNE, PitchTuningStatus.IN_TUNE, PitchTuningStatus.TOO_HIGH, PitchTuningStatus.TOO_LOW),
            listOf(5f, -5f, 5.1f, -5.1f).map { PitchTuningStatus.fromCents(it) }
        )
        // A custom threshold replaces 5, so 3 cents is too high against 2.
        assertEquals(PitchTuningStatus.TOO_HIGH, PitchTuningStatus.fromCents(3f, threshold = 2f))
        assertEquals(
            listOf(DrumTuningStatus.IN_TUNE, DrumTuningStatus.IN_TUNE, DrumTuningStatus.SHARP, DrumTuningStatus.FLAT),
            listOf(5f, -5f, 5.1f, -5.1f).map { DrumTuningStatus.fromCentDeviation(it) }
        )
    }

    @Test
    fun unknownStateCodesDecodeAsIdle() {
        // Only the listed codes map to named states; 7 and -1 both decode as IDLE.
        assertEquals(
            listOf(TunerDisplayState.LOCKED, TunerDisplayState.FINISHED, TunerDisplayState.IDLE, TunerDisplayState.IDLE),
            listOf(3, 4, 7, -1).map(TunerDisplayState::fromTunerState)
        )
        assertEquals(listOf(TunerState.LISTENING, TunerState.IDLE, TunerState.IDLE), listOf(1, 7, -1).map(TunerState::fromCode))
    }

    @Test
    fun standardFrequencyCountsFromA440() {
        // The frequency is 440·2^(semitones from A4 / 12). For example, E2 is 29 semitones below,
        // so 440·2^(-29/12) ≈ 82.41 Hz.
        assertEquals(440f, StringDisplayInfo(1, "A", 4).standardFrequency, 0.001f)
        assertEquals(82.41f, StringDisplayInfo(6, "E", 2).standardFrequency, 0.01f)
        assertEquals(146.83f, StringDisplayInfo(4, "D", 3).standardFrequency, 0.01f)
        // A flat name is unknown and counts as C.
        assertEquals(StringDisplayInfo(1, "C", 3).standardFrequency, StringDisplayInfo(1, "Bb", 3).standardFrequency)
    }

    @Test
    fun displayNamesFallBackWhenNoStringIsLoaded() {
        // Orientation and layout fall back to English, while the sensitivity preset falls back to
        // Chinese text.
        assertEquals("Vertical", GuitarOrientation.VERTICAL.displayName)
        assertEquals("Custom", LayoutMode.CUSTOM.displayName)
        assertEquals("适中", SensitivityPreset.NORMAL.displayName)
    }
}
