/*
 * Mutable holder for one tuner readout; a fresh instance starts idle, with empty notes, zero
 * readings and string index -1.
 */
package com.seldaria.app.models

data class TuningDisplayResult(
    var state: TunerDisplayState = TunerDisplayState.IDLE,
    var detectedNote: NoteDisplayInfo = NoteDisplayInfo.EMPTY,
    var targetNote: NoteDisplayInfo = NoteDisplayInfo.EMPTY,
    var centDeviation: Float = 0f,
    var confidence: Float = 0f,
    var signalStrength: Float = 0f,
    var matchedStringIndex: Int = -1
)
