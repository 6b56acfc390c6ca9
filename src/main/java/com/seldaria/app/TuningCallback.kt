/*
 * Delivers each tuning reading as plain values; MainActivity implements it and registers itself
 * through AudioEngineNative.setTuningCallback.
 */
package com.seldaria.app

interface TuningCallback {
    fun onTuningUpdate(
        state: Int,
        noteName: String,
        octave: Int,
        frequency: Float,
        centDeviation: Float,
        confidence: Float,
        matchedStringIndex: Int,
        targetNoteName: String,
        targetOctave: Int,
        targetFrequency: Float
    )
}
