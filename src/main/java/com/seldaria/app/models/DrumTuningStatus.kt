package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager

/**
 * Tuning status for drum slots during inter-drum reference tuning.
 */
enum class DrumTuningStatus(val localizedKey: String) {
    SHARP("drum.status.sharp"),
    IN_TUNE("drum.status.centered"),
    FLAT("drum.status.flat");

    /**
     * Resolved on every access, so it follows the current locale.
     */
    val displayName: String
        get() = LocaleManager.string(localizedKey)

    companion object {
        /**
         * Compute drum tuning status from signed cent deviation.
         * +cents = sharp, -cents = flat.
         * Threshold = 5 cents.
         */
        fun fromCentDeviation(cents: Float): DrumTuningStatus {
            return when {
                // Inclusive bound: 5.0 cents is IN_TUNE, 5.1 is SHARP, -5.1 is FLAT.
                kotlin.math.abs(cents) <= 5f -> IN_TUNE
                cents > 0f -> SHARP
                else -> FLAT
            }
        }
    }
}
