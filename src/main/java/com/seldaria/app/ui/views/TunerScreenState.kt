package com.seldaria.app.ui.views

import com.seldaria.app.models.DrumDisplayInfo
import com.seldaria.app.models.DrumTuningState
import com.seldaria.app.models.InstrumentOption
import com.seldaria.app.models.LayoutPreferences
import com.seldaria.app.models.StringDisplayInfo
import com.seldaria.app.models.TuningDisplayResult

/**
 * Immutable UI state of the tuner screen.
 */
data class TunerScreenState(
    val isEngineReady: Boolean = false,
    val isTuning: Boolean = false,
    val isReferenceTonePlaying: Boolean = false,
    val selectedInstrument: InstrumentOption? = null,
    val displayResult: TuningDisplayResult = TuningDisplayResult(),
    val activeProfileStrings: List<StringDisplayInfo> = emptyList(),
    val activeProfileDrums: List<DrumDisplayInfo> = emptyList(),
    val drumTuningState: DrumTuningState = DrumTuningState(),
    val a4Frequency: Float = 440f,
    val layoutPreferences: LayoutPreferences = LayoutPreferences(),
    val localeTag: String = ""
)
