/*
 * Gson model pairing a theme id with light and dark colors read from snake_case JSON fields.
 */
package com.seldaria.app.models

import com.google.gson.annotations.SerializedName

data class InstrumentThemeFile(
    val id: String,
    @SerializedName("colors_light") val colorsLight: InstrumentColors,
    @SerializedName("colors_dark") val colorsDark: InstrumentColors
)
