/*
 * Sorts a cents offset into too low, in tune or too high, each with a localized label.
 */
package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager

enum class PitchTuningStatus(val localizedKey: String) {
    TOO_LOW("string.status.too_low"),
    IN_TUNE("string.status.in_tune"),
    TOO_HIGH("string.status.too_high");

    val displayName: String
        get() = LocaleManager.string(localizedKey)

    companion object {
        fun fromCents(cents: Float, threshold: Float = 5f): PitchTuningStatus {
            return when {
                // The band is inclusive: with the default 5, cents from -5 to 5 are IN_TUNE, -5.1
                // is TOO_LOW and 5.1 is TOO_HIGH.
                kotlin.math.abs(cents) <= threshold -> IN_TUNE
                cents < 0 -> TOO_LOW
                else -> TOO_HIGH
            }
        }
    }
}
