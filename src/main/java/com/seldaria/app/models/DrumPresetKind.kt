/*
 * Separates built-in presets from user presets. key holds a short identifier, and getDisplayName
 * looks up a localized label for each kind.
 */
package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager

enum class DrumPresetKind(val key: String) {
    SYSTEM("system"),
    USER("user");

    fun getDisplayName(): String {
        return when (this) {
            SYSTEM -> LocaleManager.string("drum.presets.system")
            USER -> LocaleManager.string("drum.presets.user")
        }
    }
}
