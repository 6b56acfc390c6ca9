/*
 * Maps integer state codes to tuner states, and fromCode turns any unknown code into IDLE.
 */
package com.seldaria.app

enum class TunerState(val code: Int) {
    IDLE(0),
    LISTENING(1),
    DETECTED(2),
    LOCKED(3),
    FINISHED(4);

    companion object {
        fun fromCode(c: Int): TunerState = entries.find { it.code == c } ?: IDLE
    }
}
