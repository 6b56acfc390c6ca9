/*
 * Note data for display; EMPTY fills both names with "--" and both numbers with zero.
 */
package com.seldaria.app.models

data class NoteDisplayInfo(
    val name: String,
    val octave: Int,
    val frequency: Float,
    val displayName: String
) {
    companion object {
        val EMPTY = NoteDisplayInfo("--", 0, 0f, "--")
    }
}
