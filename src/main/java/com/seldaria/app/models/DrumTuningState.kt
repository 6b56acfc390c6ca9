package com.seldaria.app.models

/**
 * Snapshot of the current drum tuning session state.
 */
data class DrumTuningState(
    /** Current workflow state machine position. */
    var workflow: String = "WaitingForReference",

    /** Index of the drum currently aligned with the pitch line (-1 = no drum aligned). */
    var currentDrumIndex: Int = -1,

    /** Index of the drum selected as inter-drum reference (-1 = no reference). */
    var referenceDrumIndex: Int = -1,

    /** Measured frequency of the reference drum. */
    var referenceFrequency: Float = 0f,

    /** Drum slot info. */
    var drums: List<DrumSlotInfo> = emptyList()
)
