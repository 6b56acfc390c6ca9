/*
 * Drives the settings screen through the Screen helpers as a user would, tapping labels, typing
 * and moving the slider, then checks the pixels, the labels and the engine. Persistence tests wait
 * until the preference store holds the last change, then tear the activity down and relaunch it,
 * so the restored values must come from storage. Before each test, the stored settings, theme and
 * language are cleared.
 */
package com.seldaria.app

import android.content.res.Configuration
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import com.seldaria.app.Screen.node
import com.seldaria.app.Screen.nodes
import com.seldaria.app.Screen.screenshot
import com.seldaria.app.Screen.tap
import com.seldaria.app.Screen.texts
import com.seldaria.app.Screen.type
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    @Before
    fun setUp() = Screen.reset()

    /**
     * Launches with the microphone granted (the default) and taps Settings.
     */
    private fun openSettings(): ActivityController<MainActivity> =
        Screen.launch().also { it.get().tap("Settings") }

    /**
     * Runs the full lifecycle to destroy, so nothing survives in the old activity. The new launch
     * must then restore from the store.
     */
    private fun restart(controller: ActivityController<MainActivity>): MainActivity {
        controller.pause().stop().destroy()
        return openSettings().get()
    }

    @Test
    fun darkModeChangesTheColours() {
        val controller = openSettings()
        val activity = controller.get()
        // The pixel at (2, 2) is plain window background: white in the light theme, black in the
        // dark one.
        assertEquals(0xFFFFFFFF.toInt(), activity.screenshot().getPixel(2, 2))
        // The system's dark mode, followed while the theme mode is System.
        val night = Configuration(activity.resources.configuration)
        // Only the night bits are replaced; the other uiMode bits are kept.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES or (night.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
        controller.configurationChange(night)
        Screen.idle()
        assertEquals(0xFF000000.toInt(), activity.screenshot().getPixel(2, 2))
        // An explicit Light or Dark choice overrides the system's dark mode.
        activity.tap("Light")
        assertEquals(0xFFFFFFFF.toInt(), activity.screenshot().getPixel(2, 2))
        activity.tap("Dark")
        assertEquals(0xFF000000.toInt(), activity.screenshot().getPixel(2, 2))
    }

    @Test
    fun anotherLanguageChangesTheLabels() {
        val activity = openSettings().get()
        // Switching to Chinese relabels settings at once, and the main screen after going back
        // with "返回". Switching to English restores the English labels.
        activity.tap("简体中文")
        assertTrue(activity.texts().containsAll(listOf("设置", "语言", "灵敏度", "帮助")))
        activity.tap("返回")
        assertTrue(activity.texts().containsAll(listOf("调音器", "就绪", "开始")))
        activity.tap("设置")
        activity.tap("English")
        assertTrue(activity.texts().contains("Language"))
    }

    @Test
    fun anA4ValueIsTakenClampedOrIgnoredAndKept() {
        val controller = openSettings()
        val activity = controller.get()
        // Opens the A4 dialog, replaces the field's text and confirms it.
        fun enter(text: String) {
            activity.tap("A4 reference")
            activity.type(text)
            activity.tap("Done")
        }
        enter("432")
        assertEquals(432f, activity.engine.getA4Frequency())
        assertTrue(activity.texts().contains("432.0 Hz"))
        // Unparseable input is ignored, and the engine keeps 432.
        enter("not a number")
        assertEquals(432f, activity.engine.getA4Frequency())
        // Out-of-range values are clamped to 410..480, as in the store.
        enter("500")
        assertEquals(480f, activity.engine.getA4Frequency())
        enter("400")
        assertEquals(410f, activity.engine.getA4Frequency())

        // Saving is asynchronous; restarting before 410 is stored would restore an older value.
        Screen.waitUntil("A4 saved") { runBlocking { activity.prefs.a4Frequency.first() } == 410f }
        val restarted = restart(controller)
        assertEquals(410f, restarted.engine.getA4Frequency())
        assertTrue(restarted.texts().contains("410.0 Hz"))
    }

    @Test
    fun sensitivityGainAgcAndLineEnhancerAreAppliedAndRestored() {
        val controller = openSettings()
        val activity = controller.get()
        // Defaults are Normal, 0 dB, AGC on and enhancer on, so each step below changes a stored
        // value.
        activity.tap("Fast")
        // The slider's progress is the gain in dB, so 6 is shown as "Input gain +6 dB".
        activity.nodes().first { SemanticsActions.SetProgress in it.config }.config[SemanticsActions.SetProgress].action!!(6f)
        activity.tap("Automatic gain control")
        activity.tap("Line enhancer")
        Screen.idle()
        // Waits until the enhancer's off state is stored before the restart.
        Screen.waitUntil("settings saved") { runBlocking { activity.prefs.lineEnhancerEnabled.first() } == false }
        val restarted = restart(controller)
        // The gain is a float, so it is rounded before comparing.
        assertEquals(listOf(SensitivityPreset.FAST, 6, false, false),
            listOf(restarted.sensitivity, restarted.inputGainDb.roundToInt(), restarted.agcEnabled, restarted.lineEnhancerEnabled))
        assertEquals(true, restarted.node("Fast").config[SemanticsProperties.Selected])
        assertTrue(restarted.texts().contains("Input gain +6 dB"))
        assertEquals(ToggleableState.Off, restarted.node("Automatic gain control").config[SemanticsProperties.ToggleableState])
        assertEquals(ToggleableState.Off, restarted.node("Line enhancer").config[SemanticsProperties.ToggleableState])
    }
}
