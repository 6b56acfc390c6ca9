package com.seldaria.app.models

/**
 * Compile-time feature flags for UI hide/show.
 */
object FeatureFlags {

    /** Enable Line layout variant (static linear guitar layout) */
    const val lineLayoutEnabled = false

    /** Enable Pro tier */
    const val proEnabled = false

    /** Enable Bass variant */
    const val bassEnabled = false

    /**
     * Enable CustomLayout editor.
     */
    const val customLayoutEnabled = false

    /** Enable Drum tab and drum tuner. */
    const val drumEnabled = false

    /** Enable Horizontal (90° rotated) guitar layout. */
    const val horizontalGuitarEnabled = false

    /** Show guitar idle/error state text overlay. */
    const val guitarIdleStateTextEnabled = false

    /** Enable tuning variant dropdown. */
    const val tuningVariantsEnabled = false

    /** Show About / open-source acknowledgments entry points. */
    const val aboutAcknowledgmentsEnabled = false
}
