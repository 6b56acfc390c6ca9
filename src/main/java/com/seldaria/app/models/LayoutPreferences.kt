/*
 * Mutable holder for the layout mode, custom layout and guitar orientation, defaulting to SIMPLE
 * and VERTICAL.
 */
package com.seldaria.app.models

data class LayoutPreferences(
    var mode: LayoutMode = LayoutMode.SIMPLE,
    var customLayout: CustomLayoutInfo = CustomLayoutInfo(),
    var guitarOrientation: GuitarOrientation = GuitarOrientation.VERTICAL
) {
    companion object {
        const val PREF_KEY = "layout_preferences"
    }
}
