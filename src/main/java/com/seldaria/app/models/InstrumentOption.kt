/*
 * Describes an instrument choice whose name comes from a locale key; it is enabled only in the
 * Chromatic or Guitar category.
 */
package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager

data class InstrumentOption(
    val id: String,
    val nameKey: String,
    val category: String,
    val stringCount: Int
) {
    val displayName: String
        get() = LocaleManager.string(nameKey)

    val isEnabled: Boolean
        get() = when (category) {
            "Chromatic", "Guitar" -> true
            else -> false
        }
}
