/*
 * Holds one set of named display colors as strings, grouped by role: text, accent and overlays,
 * status states, cent-deviation bands, signal strength, meter background, and pitch, fretboard and
 * drum elements. Every property is a var, so a caller can change single entries after
 * construction.
 */
package com.seldaria.app.models

/**
 * The first sixteen properties have defaults and are typed non-null. The last eleven default to
 * null, so readers must handle their absence. As a data class, equals and copy cover all
 * twenty-seven values.
 */
data class InstrumentColors(
    var textPrimary: String = "#000000",
    var textSecondary: String = "#3C3C4366",
    var accent: String = "#007AFF",
    var surfaceOverlay: String = "#80808026",
    var selectionOverlay: String = "#007AFF14",
    var statusIdle: String = "#8E8E93",
    var statusListening: String = "#007AFF",
    var statusDetected: String = "#FF9500",
    var statusLocked: String = "#34C759",
    var centDeviationNear: String = "#34C759",
    var centDeviationMid: String = "#FFCC00",
    var centDeviationFar: String = "#FF3B30",
    var signalStrong: String = "#34C759",
    var signalMedium: String = "#FFCC00",
    var signalWeak: String = "#FF3B30",
    var meterBackground: String = "#80808033",
    var pitchTooLow: String? = null,
    var pitchInTune: String? = null,
    var pitchTooHigh: String? = null,
    var fretboardWood: String? = null,
    var fretWire: String? = null,
    var fretMarker: String? = null,
    var drumSharp: String? = null,
    var drumInTune: String? = null,
    var drumFlat: String? = null,
    var drumHeadFill: String? = null,
    var drumRimStroke: String? = null
)
