package com.seldaria.app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

// ─── Color helpers ────────────────────────────────────────────────────────────
//
// hexToColor  — converts a hex string ("#RRGGBB" or "#AARRGGBB") to a Compose Color.
// toHex       — converts a Compose Color back to a "#RRGGBB" hex string (alpha dropped).
//
// In the 8-digit form the leading byte is the alpha channel.

fun hexToColor(hex: String): Color {
    val clean = hex.trimStart('#')
    // Unparseable digits of valid length become 0, giving black ("#GGGGGG") or fully transparent
    // black; only a wrong length yields red.
    val value = clean.toLongOrNull(16) ?: 0L
    return when (clean.length) {
        6 -> {
            // #RRGGBB — opaque
            val r = (value shr 16 and 0xFF).toInt()
            val g = (value shr 8  and 0xFF).toInt()
            val b = (value        and 0xFF).toInt()
            Color(r, g, b)
        }
        8 -> {
            // #AARRGGBB — preserve alpha
            val r = (value shr 16 and 0xFF).toInt()
            val g = (value shr 8  and 0xFF).toInt()
            val b = (value        and 0xFF).toInt()
            // Alpha is the leading byte: "#80FF0000" gives a=128, r=255, g=0, b=0.
            val a = (value shr 24 and 0xFF).toInt()
            Color(r, g, b, a)
        }
        else -> Color.Red   // malformed → obvious failure color
    }
}

@JvmName("hexStringToColor")
fun String.hexToColor(): Color = hexToColor(this)

fun Color.toHex(): String {
    // Alpha is dropped, so converting a translucent color to hex and back yields it opaque.
    val r = (toArgb() shr 16) and 0xFF
    val g = (toArgb() shr 8)  and 0xFF
    val b = (toArgb())         and 0xFF
    return "#%02X%02X%02X".format(r, g, b)
}
