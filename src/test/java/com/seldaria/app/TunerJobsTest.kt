package com.seldaria.app

import com.seldaria.app.Screen.tap
import com.seldaria.app.Screen.texts
import com.seldaria.app.models.TunerDisplayState
import java.util.concurrent.atomic.AtomicInteger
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
        assertTrue(activity.state.isEngineReady)
    }

    @Test
    fun chromaticShowsTheNoteOfATone() {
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
        val activity = Screen.launch(grant = false).get()
        activity.tap("Start")
        assertFalse(activity.state.isTuning)
        assertTrue(activity.texts().contains("Start"))
    }

    @Test
    fun guitarMatchesTheStringAndPlaysItsTone() {
        Screen.feed(147f)
        val activity = Screen.launch().get()
        activity.tap("Guitar")
        assertEquals(listOf("E2", "A2", "D3", "G3", "B3", "E4"), activity.state.activeProfileStrings.map { it.displayName })
        activity.tap("Start")
        Screen.waitUntil("D3 matched") { activity.state.displayResult.matchedStringIndex == 2 }
        activity.tap("Stop")

        val written = AtomicInteger()
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written.addAndGet(data.size) }
        activity.tap("A2")
        Screen.waitUntil("the A2 tone") { written.get() > 0 }
        assertTrue(activity.texts().contains("Stop reference tone"))
        activity.tap("A2")
        assertTrue(activity.texts().contains("Play reference tone"))
    }

    @Test
    fun theChosenInstrumentIsRestoredAtTheNextStart() {
        val first = Screen.launch()
        first.get().tap("Guitar")
        Screen.waitUntil("saved") { runBlocking { first.get().prefs.lastTuningId.first() } == "guitar_standard" }
        first.pause().stop().destroy()
        val second = Screen.launch().get()
        assertEquals("guitar", second.state.selectedInstrument?.id)
        assertTrue(second.texts().contains("E4"))
    }
}
