/*
 * Supplies the theme and locale strings to Compose through composition locals; a reader outside
 * any provider gets a fallback light theme built from default GlobalColors, or null strings.
 */
package com.seldaria.app.ui.theme

import androidx.compose.runtime.compositionLocalOf
import com.seldaria.app.locale.LocaleStrings
import com.seldaria.app.models.GlobalColors
import com.seldaria.app.models.Theme

val FallbackTheme = Theme.fromGlobal("fallback_light", GlobalColors())

val LocalTheme = compositionLocalOf { FallbackTheme }

/** Locale strings for the UI; null until provided. */
val LocalLocaleStrings = compositionLocalOf<LocaleStrings?> { null }
