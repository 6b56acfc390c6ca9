package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager

/**
 * Display-friendly tuner state used in UI layers.
 *
 * Carries a localized `displayName` resolved via [LocaleManager.string] for
 * use in status labels.
 */
enum class TunerDisplayState(val localizedKey: String) {
    IDLE("tuner.state.idle"),
    LISTENING("tuner.state.listening"),
    DETECTED("tuner.state.detected"),
    LOCKED("tuner.state.locked"),
    /**
     * The key ends in "done" rather than "finished".
     */
    FINISHED("tuner.state.done");

    val displayName: String
        get() = LocaleManager.string(localizedKey)

    companion object {
        /**
         * Decode an int tuner state code; unknown codes map to [IDLE].
         */
        fun fromTunerState(code: Int): TunerDisplayState = when (code) {
            // Codes 0 to 4 follow declaration order. Reordering the entries does not change this
            // explicit mapping, and negative codes also map to IDLE.
            0 -> IDLE
            1 -> LISTENING
            2 -> DETECTED
            3 -> LOCKED
            4 -> FINISHED
            else -> IDLE
        }
    }
}
