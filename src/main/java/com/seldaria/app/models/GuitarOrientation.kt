/*
 * Defines the two guitar orientations. Each gets a display name from the locale lookup, or its
 * stored key with a capital first letter.
 */
package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager
import java.util.Locale

enum class GuitarOrientation(val key: String) {
    VERTICAL("vertical"),
    HORIZONTAL("horizontal");

    val displayName: String
        get() {
            val key = when (this) {
                VERTICAL -> "settings.layout.vertical"
                HORIZONTAL -> "settings.layout.horizontal"
            }
            val localized = LocaleManager.string(key)
            // A lookup that returns its own key counts as untranslated. Here this.key means the
            // stored value, which the local key shadows; VERTICAL falls back to "Vertical".
            return if (localized != key) {
                localized
            } else {
                this.key.replaceFirstChar { it.uppercase(Locale.ROOT) }
            }
        }
}
