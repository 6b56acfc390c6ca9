/*
 * Describes a string by note name and octave, deriving its label and an equal-tempered frequency
 * from A4 at 440 Hz.
 */
package com.seldaria.app.models

import kotlin.math.pow

data class StringDisplayInfo(
    val id: Int,
    val noteName: String,
    val octave: Int
) {
    val displayName: String
        get() = "$noteName$octave"

    val standardFrequency: Float
        get() {
            val noteToSemitone = mapOf(
                "C" to 0, "C#" to 1, "D" to 2, "D#" to 3,
                "E" to 4, "F" to 5, "F#" to 6, "G" to 7,
                "G#" to 8, "A" to 9, "A#" to 10, "B" to 11
            )
            // Unknown names, flats included, count as C.
            val semitoneInOctave = noteToSemitone[noteName] ?: 0
            // With this numbering A4 is 9+5*12=69, giving 440 Hz; E2 is 40, 29 semitones lower,
            // about 82.4 Hz.
            val midiNote = semitoneInOctave + (octave + 1) * 12
            val semitonesAbove69 = midiNote - 69
            return 440f * 2.0.pow((semitonesAbove69 / 12f).toDouble()).toFloat()
        }
}
