package com.seldaria.app.ui.views

/** Pages of the settings screen. */
private sealed class SettingsPage {
    /**
     * Data objects give each page a readable toString and singleton equality.
     */
    data object Main     : SettingsPage()
    data object A4Input  : SettingsPage()
    data object Help     : SettingsPage()
    data object About    : SettingsPage()
    data object Privacy  : SettingsPage()
    data object Terms    : SettingsPage()
}
