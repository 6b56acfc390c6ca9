package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager

/**
 * Theme mode selection.
 */
enum class ThemeMode(val key: String) {
    /**
     * The key is a lowercase string kept separate from the enum name.
     */
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark");

    /** Human-readable display name for the settings UI (localised). */
    val displayName: String
        get() = when (this) {
            // The label is resolved on every read, so it follows the current locale.
            SYSTEM -> LocaleManager.string("settings.theme.system")
            LIGHT -> LocaleManager.string("settings.theme.light")
            DARK -> LocaleManager.string("settings.theme.dark")
        }
}
