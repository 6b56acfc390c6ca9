/*
 * Holds one slot's detected frequency, target frequency, cent deviation and reference flag.
 */
package com.seldaria.app.models

data class DrumSlotInfo(
    val id: String,
    val order: Int,
    var detectedFrequency: Float = 0f,
    var targetFrequency: Float = 0f,
    var centDeviation: Float = 0f,
    var isReference: Boolean = false
)
