/*
 * Pairs an id with a locale key, resolving its display text on each read.
 */
package com.seldaria.app.models

import com.seldaria.app.locale.LocaleManager

data class TuningOption(
    val id: String,
    val nameKey: String
) {
    val displayName: String
        get() = LocaleManager.string(nameKey)
}
