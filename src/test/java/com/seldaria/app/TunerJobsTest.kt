/*
 * Drives the tuner screen end to end: the microphone hears a sine from Screen.feed, the app
 * detects its note or matches a guitar string, and the reference tone's output is captured from
 * the audio track. Each check polls the activity's state with waitUntil, because detection and
 * saving finish only after the looper has run for a while. Before each test, saved settings are
 * cleared, so a launch starts on the default instrument.
 */
package com.seldaria.app

import com.seldaria.app.Screen.node
import com.seldaria.app.Screen.screenshot
import com.seldaria.app.Screen.tap
import com.seldaria.app.Screen.texts
import com.seldaria.app.Screen.touch
import com.seldaria.app.models.TunerDisplayState
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class TunerJobsTest {

    @Before
    fun setUp() = Screen.reset()

    @Test
    fun startShowsTheTunerScreen() {
        val activity = Screen.launch().get()
        val texts = activity.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Tuner", "Ready", "Settings", "Chromatic", "Guitar", "Start")))
        // The engine is ready right after launch, before Start is tapped.
        assertTrue(activity.state.isEngineReady)
    }

    @Test
    fun chromaticShowsTheNoteOfATone() {
        // 110 Hz is A2.
        Screen.feed(110f)
        val activity = Screen.launch().get()
        activity.tap("Start")
        Screen.waitUntil("A2") { activity.state.displayResult.detectedNote.displayName == "A2" }
        assertTrue(activity.texts().contains("Stop"))
        activity.tap("Stop")
        assertEquals(TunerDisplayState.IDLE, activity.state.displayResult.state)
    }

    @Test
    fun withoutTheMicrophonePermissionTuningStaysOff() {
        // Without the permission, Start leaves tuning off and the button keeps its label.
        val activity = Screen.launch(grant = false).get()
        activity.tap("Start")
        assertFalse(activity.state.isTuning)
        assertTrue(activity.texts().contains("Start"))
    }

    @Test
    fun guitarMatchesTheStringAndPlaysItsTone() {
        // 147 Hz is near D3 (146.83), index 2 of the zero-based string list.
        Screen.feed(147f)
        val activity = Screen.launch().get()
        activity.tap("Guitar")
        assertEquals(listOf("E2", "A2", "D3", "G3", "B3", "E4"), activity.state.activeProfileStrings.map { it.displayName })
        activity.tap("Start")
        Screen.waitUntil("D3 matched") { activity.state.displayResult.matchedStringIndex == 2 }
        activity.tap("Stop")

        // Synchronized, because the audio listener appends while waitUntil reads the size.
        val samples = Collections.synchronizedList(mutableListOf<Float>())
        ShadowAudioTrack.addAudioDataListener { _, data, _ ->
            val floats = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asFloatBuffer()
            while (floats.hasRemaining()) samples.add(floats.get())
        }
        activity.tap("A2") // the fretboard's label
        // 4410 samples is 0.1 s at 44.1 kHz.
        Screen.waitUntil("0.1 s of the A2 tone") { samples.size >= 4410 }
        assertTrue(activity.texts().contains("Stop reference tone"))
        // The second A2 node is the list row; tapping it stops the tone.
        activity.tap("A2", 1) // the list's row
        assertTrue(activity.texts().contains("Play reference tone"))
        // 110 Hz: eleven rises through zero in 0.1 s.
        assertEquals(11.0, samples.take(4410).zipWithNext().count { (a, b) -> a <= 0f && b > 0f }.toDouble(), 1.0)

        // A touch on the board just above its E2 line selects E2 and plays it.
        activity.screenshot() // lays the board out
        // The touch lands 100 px right of the E2 label, at its bottom edge.
        val e2 = activity.node("E2").boundsInWindow
        activity.touch(e2.right + 100f, e2.bottom)
        assertTrue(activity.state.isReferenceTonePlaying)
        activity.screenshot()
        // The stop control is drawn within the E2 row's vertical band.
        assertTrue(activity.node("Stop reference tone").boundsInWindow.center.y in e2.top..e2.bottom)
        activity.tap("Stop reference tone")
    }

    @Test
    fun theChosenInstrumentIsRestoredAtTheNextStart() {
        val first = Screen.launch()
        first.get().tap("Guitar")
        // Waits until the tuning id is stored before destroying, or the second launch could find
        // nothing.
        Screen.waitUntil("saved") { runBlocking { first.get().prefs.lastTuningId.first() } == "guitar_standard" }
        first.pause().stop().destroy()
        val second = Screen.launch().get()
        // The second launch restores the guitar and shows its strings.
        assertEquals("guitar", second.state.selectedInstrument?.id)
        assertTrue(second.texts().contains("E4"))
    }
}
