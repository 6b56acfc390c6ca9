/*
 * Holds one palette as hex color strings keyed by UI role, from backgrounds and signal meter
 * levels to tuning buttons and status states; some values carry eight digits to include
 * transparency.
 */
package com.seldaria.app.models

/**
 * Every property has a default, so Gson keeps these values for keys missing from the JSON;
 * layoutBackgroundLine stays null unless set.
 */
data class GlobalColors(
    var background: String = "#FFFFFF",
    var backgroundSecondary: String = "#F2F2F7",
    var textPrimary: String = "#000000",
    var textSecondary: String = "#3C3C4366",
    var accent: String = "#007AFF",
    var surfaceOverlay: String = "#80808026",
    var selectionOverlay: String = "#007AFF14",
    var meterBackground: String = "#80808033",
    var signalStrong: String = "#34C759",
    var signalMedium: String = "#FFCC00",
    var signalWeak: String = "#FF3B30",
    var bannerInfo: String = "#007AFF14",
    var bannerWarning: String = "#FF95001A",
    var buttonStopTuning: String = "#FF3B30",
    var buttonStartTuning: String = "#007AFF",
    var statusIdle: String = "#8E8E93",
    var statusListening: String = "#007AFF",
    var statusDetected: String = "#FF9500",
    var statusLocked: String = "#34C759",
    var layoutBackgroundLine: String? = null
)
