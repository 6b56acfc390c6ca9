package com.seldaria.app

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.datastore.preferences.core.edit
import com.seldaria.app.locale.LocaleManager
import com.seldaria.app.models.ThemeMode
import com.seldaria.app.persistence.preferencesStore
import com.seldaria.app.theme.ThemeManager
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord

/** Drives MainActivity as Android and a person would: launch, feed the microphone, read and tap the screen. */
object Screen {

    /** Starts from nothing saved, light theme, English; the singletons outlive a test. */
    fun reset() {
        // A test that failed before its settings were saved leaves the store waiting: time out instead of hanging.
        runBlocking { withTimeout(10_000) { RuntimeEnvironment.getApplication().preferencesStore.edit { it.clear() } } }
        ThemeManager.apply(ThemeMode.SYSTEM)
        ThemeManager.applySystemTheme(false)
        LocaleManager.switchLanguage("en")
    }

    /** The microphone hears a sine at [hz] (at the app's 44.1 kHz), or silence when null. */
    fun feed(hz: Float?) = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var n = 0L
            override fun readInFloatArray(data: FloatArray, offset: Int, size: Int, blocking: Boolean): Int {
                for (i in 0 until size) {
                    data[offset + i] = if (hz == null) 0f else 0.5f * sin(2 * PI * hz * n / 44100).toFloat()
                    n++
                }
                return size
            }
        })

    fun launch(grant: Boolean = true): ActivityController<MainActivity> {
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(10)
        }
    }

    private fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }

    fun MainActivity.nodes(): List<SemanticsNode> =
        root(window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    private fun SemanticsNode.labels(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Every text and content description on screen. */
    fun MainActivity.texts(): List<String> = nodes().flatMap { it.labels() }

    fun MainActivity.node(label: String): SemanticsNode = nodes().first { label in it.labels() }

    /** Types into the one text field on screen. */
    fun MainActivity.type(text: String) {
        nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /** Draws the window as the screen shows it. */
    fun MainActivity.screenshot(): Bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        .also { window.decorView.draw(Canvas(it)) }

    /** Taps the [nth] node that shows [label] exactly, as a finger would. */
    fun MainActivity.tap(label: String, nth: Int = 0) {
        val node = nodes().filter { label in it.labels() && SemanticsActions.OnClick in it.config }[nth]
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Touches the window at ([x], [y]) in pixels, where no node is labelled. */
    fun MainActivity.touch(x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        idle()
    }
}
