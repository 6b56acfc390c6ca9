/*
 * Maps each sensitivity preset to a locale key and reads its label from the current strings,
 * falling back to built-in names.
 */
package com.seldaria.app.models

import com.seldaria.app.SensitivityPreset
import com.seldaria.app.locale.LocaleManager

/**
 * The when is exhaustive, so a new preset needs a key here and a fallback below.
 */
val SensitivityPreset.localizedKey: String
    get() = when (this) {
        SensitivityPreset.SLUGGISH -> "sensitivity.sluggish"
        SensitivityPreset.SLOW -> "sensitivity.slow"
        SensitivityPreset.NORMAL -> "sensitivity.normal"
        SensitivityPreset.FAST -> "sensitivity.fast"
        SensitivityPreset.INSTANT -> "sensitivity.instant"
    }

val SensitivityPreset.displayName: String
    get() {
        // A null value, a null strings map or a missing key yields the fallback name.
        val strings = LocaleManager.currentStrings.value?.strings
        return strings?.get(localizedKey) ?: fallbackName
    }

// Built-in names used when the current locale has no entry for the key
private val SensitivityPreset.fallbackName: String
    get() = when (this) {
        SensitivityPreset.SLUGGISH -> "缓慢"
        SensitivityPreset.SLOW -> "慢速"
        SensitivityPreset.NORMAL -> "适中"
        SensitivityPreset.FAST -> "快速"
        SensitivityPreset.INSTANT -> "极速"
    }
