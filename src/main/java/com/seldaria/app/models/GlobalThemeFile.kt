/*
 * Holds a theme id with its light and dark palettes, read from the JSON keys colors_light and
 * colors_dark.
 */
package com.seldaria.app.models

import com.google.gson.annotations.SerializedName

data class GlobalThemeFile(
    val id: String,
    @SerializedName("colors_light") val colorsLight: GlobalColors,
    @SerializedName("colors_dark") val colorsDark: GlobalColors
)
