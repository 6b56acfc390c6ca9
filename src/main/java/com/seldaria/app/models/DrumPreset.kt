/*
 * Describes a drum preset as a map from slot ids to semitone offsets. For system presets, name is
 * a locale key that is resolved through LocaleManager. For user presets, name is shown as it is.
 */
package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager

/**
 * 鼓组预设：槽位 ID 到半音间隔的映射。
 *
 * 间隔单位为半音。
 */
data class DrumPreset(
    val id: String,
    val name: String,
    val kind: DrumPresetKind,
    val intervals: Map<String, Int> = emptyMap()
) {
    fun getDisplayName(): String {
        return if (kind == DrumPresetKind.SYSTEM) LocaleManager.string(name) else name
    }

    companion object {
        /**
         * These are the two built-in presets. hi_tom is 0 in both, so the other values are offsets
         * below it, with kick two octaves down at -24.
         */
        val SYSTEM_PRESETS = listOf(
            DrumPreset(
                id = "system_rock",
                name = "drum.presets.rock",
                kind = DrumPresetKind.SYSTEM,
                intervals = mapOf("kick" to -24, "snare" to -5, "hi_tom" to 0, "mid_tom" to -5, "lo_tom" to -12)
            ),
            DrumPreset(
                id = "system_jazz",
                name = "drum.presets.jazz",
                kind = DrumPresetKind.SYSTEM,
                intervals = mapOf("kick" to -24, "snare" to -7, "hi_tom" to 0, "mid_tom" to -2, "lo_tom" to -7)
            )
        )
    }
}
