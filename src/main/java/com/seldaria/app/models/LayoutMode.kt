/*
 * Lists the layout modes. Each gets a name from a locale key, or its stored key with a capital
 * first letter when the lookup returns the key unchanged.
 */
package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager
import java.util.Locale

enum class LayoutMode(val key: String) {
    SIMPLE("simple"),
    LINE("line"),
    CUSTOM("custom");

    val displayName: String
        get() {
            val key = when (this) {
                SIMPLE -> "settings.layout.simple"
                LINE -> "settings.layout.line"
                CUSTOM -> "settings.layout.custom"
            }
            val localized = LocaleManager.string(key)
            // The inner key shadows the constructor key, so the fallback reads this.key; LINE
            // would show "Line".
            return if (localized != key) {
                localized
            } else {
                this.key.replaceFirstChar { it.uppercase(Locale.ROOT) }
            }
        }

    /**
     * Only SIMPLE reports true; LINE and CUSTOM report false.
     */
    val isEnabled: Boolean
        get() = when (this) {
            SIMPLE -> true
            LINE -> false
            CUSTOM -> false
        }
}
