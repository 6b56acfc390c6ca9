/*
 * Sensitivity levels; each code is both persisted and sent to the engine.
 */
package com.seldaria.app

enum class SensitivityPreset(val code: Int) {
    SLUGGISH(0),
    SLOW(1),
    NORMAL(2),
    FAST(3),
    INSTANT(4)
}
