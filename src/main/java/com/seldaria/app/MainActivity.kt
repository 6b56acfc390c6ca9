package com.seldaria.app

import androidx.activity.ComponentActivity
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme

import com.seldaria.app.models.Theme
import com.seldaria.app.ui.theme.hexToColor

/**
 * A theme counts as dark when its id contains "dark" in any letter case. Every other id gets the
 * light scheme.
 */
private fun Theme.toColorScheme(): ColorScheme = if (id.contains("dark", ignoreCase = true)) {
    darkColorScheme(
        primary = accent,
        onPrimary = textPrimary,
        secondary = textSecondary,
        background = background,
        onBackground = textPrimary,
        surface = backgroundSecondary,
        onSurface = textPrimary,
        error = buttonStopTuning
    )
} else {
    lightColorScheme(
        primary = accent,
        onPrimary = hexToColor("#FFFFFF"),
        secondary = textSecondary,
        background = background,
        onBackground = textPrimary,
        surface = backgroundSecondary,
        onSurface = textPrimary,
        error = buttonStopTuning
    )
}

class MainActivity : ComponentActivity()
