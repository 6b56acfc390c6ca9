package com.seldaria.app.models

/**
 * 基准音 A4 范围常量。
 * 约束范围：410–480，初始值 440 Hz。
 */
object A4Settings {
    /**
     * Reference pitch bounds in Hz; DEFAULT must stay between MIN and MAX.
     */
    const val MIN     = 410.0f
    const val MAX     = 480.0f
    const val DEFAULT = 440.0f
}
