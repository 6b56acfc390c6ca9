package com.seldaria.app

import android.graphics.Bitmap
import com.seldaria.app.Screen.screenshot
import com.seldaria.app.Screen.tap
import com.seldaria.app.Screen.texts
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start, outside the test run: launches MainActivity under Robolectric as Android does, with the microphone
 * granted and hearing a sine at -Dtone=HZ (silence without it), taps Start, runs the main looper for a while,
 * prints the texts on screen and saves a screenshot to target/tuner.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun run() {
        Screen.feed(System.getProperty("tone")?.toFloatOrNull())
        val activity = Screen.launch().get()
        activity.tap("Start")
        repeat(60) { Screen.idle(); Thread.sleep(20) }

        println("Screen: " + activity.texts().joinToString(" | "))
        val reading = activity.state.displayResult
        println("Reading: ${reading.state} ${reading.detectedNote.displayName} %.1f Hz %+.1f cents".format(reading.detectedNote.frequency, reading.centDeviation))
        File("target/tuner.png").outputStream().use { activity.screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/tuner.png")
    }
}
