package com.seldaria.app.ui.theme

import androidx.compose.runtime.compositionLocalOf
import com.seldaria.app.locale.LocaleStrings
import com.seldaria.app.models.GlobalColors
import com.seldaria.app.models.Theme

val FallbackTheme = Theme.fromGlobal(
    "fallback_light",
    GlobalColors(
        "#FFFFFF",
        "#F2F2F7",
        "#000000",
        "#3C3C4366",
        "#007AFF",
        "#80808026",
        "#007AFF14",
        "#80808033",
        "#34C759",
        "#FFCC00",
        "#FF3B30",
        "#007AFF14",
        "#FF95001A",
        "#FF3B30",
        "#007AFF",
        "#8E8E93",
        "#007AFF",
        "#FF9500",
        "#34C759",
        null
    )
)

/**
 * Defaults to FallbackTheme, so composables read a usable theme even where no provider sets
 * LocalTheme.
 */
val LocalTheme = compositionLocalOf { FallbackTheme }

/** Locale strings for the UI; null until provided. */
val LocalLocaleStrings = compositionLocalOf<LocaleStrings?> { null }
