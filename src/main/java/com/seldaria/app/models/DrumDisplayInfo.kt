/*
 * Holds the display state of one drum slot and turns its name key and its signed semitone offset
 * from the reference slot into localized text through LocaleManager. The interval text splits the
 * offset into whole octaves and a remainder, then looks up a key for the remainder.
 */
package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager

/**
 * 单个鼓槽位的显示数据。
 */
data class DrumDisplayInfo(
    val id: String,
    val nameKey: String,
    val order: Int,
    /** 相对参考槽的半音差。参考槽为 0。 */
    var relativeSemitones: Int = 0,
    /** 是否已调准。 */
    var tuned: Boolean = false,
    /** 是否为参考槽。 */
    var isReference: Boolean = false,
    /** 是否为当前激活的槽位。 */
    var isActive: Boolean = false
) {
    val displayName: String
        get() = LocaleManager.string(nameKey)

    /**
     * 相对音程的本地化描述：方向 + 八度数 + 基础音程。
     */
    val intervalDescription: String
        get() {
            // A zero offset, which the reference slot has, gets the base label instead of a
            // direction and an interval.
            if (relativeSemitones == 0) return LocaleManager.string("interval.base")
            val absSemitones = kotlin.math.abs(relativeSemitones)
            // For example, -19 gives absSemitones 19, octave 1 and within 7.
            val octave = absSemitones / 12
            val within = absSemitones % 12
            val direction = if (relativeSemitones > 0) "+" else "-"
            // A whole number of octaves, such as +24, gives the direction and the octave text
            // prefixed by 2. A single octave has no number.
            if (within == 0) {
                val octaveText = LocaleManager.string("interval.octave").let { if (octave == 1) it else "$octave$it" }
                return "$direction$octaveText"
            }
            val baseKey = intervalKey(within)
            val base = baseKey?.let { LocaleManager.string(it) }
            // An offset under an octave, such as +7, gives only the direction and the base
            // interval name.
            if (octave == 0) return "$direction${base ?: LocaleManager.string("interval.octave")}"
            val octaveText = LocaleManager.string("interval.octave").let { if (octave == 1) it else "$octave$it" }
            // For example, -19 gives "-", then the octave text, then "+", then the perfect fifth
            // text.
            return "$direction$octaveText+${base ?: ""}"
        }

    /**
     * Maps 1 to 11 semitones to interval locale keys and anything else to null.
     */
    private fun intervalKey(semitones: Int): String? = when (semitones) {
        1 -> "interval.minor_second"
        2 -> "interval.major_second"
        3 -> "interval.minor_third"
        4 -> "interval.major_third"
        5 -> "interval.perfect_fourth"
        6 -> "interval.tritone"
        7 -> "interval.perfect_fifth"
        8 -> "interval.minor_sixth"
        9 -> "interval.major_sixth"
        10 -> "interval.minor_seventh"
        11 -> "interval.major_seventh"
        else -> null
    }
}
