/*
 * Runs the tuner: it reads the instrument profiles from the assets JSON, hands the same text to
 * the native engine, restores saved settings and the last instrument and tuning, and then shows
 * either the tuner or the settings screen. A microphone thread reads blocks of float PCM and
 * pushes them to the engine. The engine reports each reading through onTuningUpdate, and
 * pendingResult merges those readings into a single post to the main thread, where they land in
 * `state`. A second thread pulls rendered reference-tone audio from the engine into an AudioTrack.
 * Each thread loops only while its field still points at it, and each stop function clears the
 * field and joins the thread before telling the engine to stop.
 */
package com.seldaria.app

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.seldaria.app.locale.LocaleManager
import com.seldaria.app.models.InstrumentOption
import com.seldaria.app.models.LayoutMode
import com.seldaria.app.models.NoteDisplayInfo
import com.seldaria.app.models.StringDisplayInfo
import com.seldaria.app.models.Theme
import com.seldaria.app.models.TunerDisplayState
import com.seldaria.app.models.TuningDisplayResult
import com.seldaria.app.models.TuningOption
import com.seldaria.app.persistence.PreferencesStore
import com.seldaria.app.theme.ThemeManager
import com.seldaria.app.ui.components.SignalStrengthBar
import com.seldaria.app.ui.theme.LocalLocaleStrings
import com.seldaria.app.ui.theme.LocalTheme
import com.seldaria.app.ui.views.ChromaticNoteWheel
import com.seldaria.app.ui.views.FretboardGraphic
import com.seldaria.app.ui.views.GuitarTunerView
import com.seldaria.app.ui.views.SettingsScreen
import com.seldaria.app.ui.views.TunerScreenState
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The dark Material scheme is chosen when the theme id contains "dark" in any case, otherwise the
 * light one; in both, the error role takes the stop-button color, and only the light scheme forces
 * white onPrimary.
 */
private fun Theme.toColorScheme(): ColorScheme = if (id.contains("dark", ignoreCase = true)) {
    darkColorScheme(
        primary = accent,
        onPrimary = textPrimary,
        secondary = textSecondary,
        background = background,
        onBackground = textPrimary,
        surface = backgroundSecondary,
        onSurface = textPrimary,
        error = buttonStopTuning
    )
} else {
    lightColorScheme(
        primary = accent,
        onPrimary = Color.White,
        secondary = textSecondary,
        background = background,
        onBackground = textPrimary,
        surface = backgroundSecondary,
        onSurface = textPrimary,
        error = buttonStopTuning
    )
}

/** One entry of assets/profiles/instruments.json: an instrument and its tunings. */
private class InstrumentProfile(val instrument: InstrumentOption, val tunings: List<TuningProfile>)

/**
 * Gson fills this and InstrumentProfile by field name from the JSON, so the field names must match
 * the JSON keys.
 */
private class TuningProfile(val tuning: TuningOption, val strings: List<StringDisplayInfo>)

/**
 * Starts the tuner: the locale and theme managers, the native engine with the instrument profiles and the
 * saved settings, the microphone and reference-tone threads, and the tuner and settings screens.
 */
class MainActivity : ComponentActivity(), TuningCallback {

    /**
     * The activity owns the engine; onDestroy destroys it only after both audio threads have been
     * joined.
     */
    internal val engine = AudioEngineNative()
    /**
     * This is first touched inside onCreate, when the activity can already serve as a context.
     */
    internal val prefs by lazy { PreferencesStore.getInstance(this) }
    /**
     * Stays empty until onCreate parses the asset, and afterwards lists every instrument, enabled
     * or not.
     */
    private var profiles: List<InstrumentProfile> = emptyList()

    /**
     * Every change replaces the whole object with a copy so Compose sees a new value and
     * recomposes.
     */
    var state by mutableStateOf(TunerScreenState())
        private set
    /**
     * These defaults last only until onCreate loads the saved values; the settings screen receives
     * the activity and can reach these fields.
     */
    internal var sensitivity by mutableStateOf(SensitivityPreset.NORMAL)
    internal var inputGainDb by mutableFloatStateOf(0f)
    internal var agcEnabled by mutableStateOf(true)
    internal var lineEnhancerEnabled by mutableStateOf(true)
    /**
     * A value of -1 means no string was tapped, so the highlight follows the string the engine
     * matched; selecting a tuning resets it.
     */
    private var tappedString by mutableIntStateOf(-1)
    private var showSettings by mutableStateOf(false)

    /** The newest reading not yet shown; the audio thread posts to the main thread only when none waits. */
    private val pendingResult = AtomicReference<TuningDisplayResult?>(null)
    /**
     * These are volatile because the main thread writes them and the worker loops re-read them on
     * every pass to know when to stop.
     */
    @Volatile private var inputThread: Thread? = null
    @Volatile private var outputThread: Thread? = null

    /**
     * The launcher is registered as a field initializer so it exists before the activity starts; a
     * denial does nothing.
     */
    private val microphonePermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) startTuning() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleManager.init(this)
        ThemeManager.init(this)

        // The same JSON text feeds both the Kotlin list and the engine, so string indices refer to
        // the same profile on both sides.
        val json = assets.open("profiles/instruments.json").bufferedReader().use { it.readText() }
        profiles = Gson().fromJson(json, Array<InstrumentProfile>::class.java).toList()
        // Because && short-circuits, a failed create skips initialize, whose require would
        // otherwise throw; when ready is false, the start button is disabled and startTuning
        // returns at once.
        val ready = engine.create() && engine.initialize(SAMPLE_RATE, BUFFER_SIZE) && engine.loadProfileJson(json)
        engine.setTuningCallback(this)

        // This blocks the main thread until the saved values are read, so the engine and the first
        // frame start with them rather than with the defaults.
        val (instrumentId, tuningId) = runBlocking {
            state = state.copy(isEngineReady = ready, a4Frequency = prefs.getA4FrequencySync())
            val code = prefs.getSensitivityPresetSync()
            // A stored code that matches no preset, such as 7, falls back to NORMAL.
            sensitivity = SensitivityPreset.entries.firstOrNull { it.code == code } ?: SensitivityPreset.NORMAL
            inputGainDb = prefs.inputGainDb.first()
            agcEnabled = prefs.agcEnabled.first()
            lineEnhancerEnabled = prefs.lineEnhancerEnabled.first()
            prefs.lastInstrumentId.first() to prefs.lastTuningId.first()
        }
        // Runs after the loads so the engine receives the restored values and not the field
        // defaults.
        applySettings()
        // The saved instrument is used only if it is still enabled, otherwise the first enabled
        // one; if none is enabled, first() throws, and a profile with no tunings makes the next
        // line throw as well.
        val profile = profiles.firstOrNull { it.instrument.id == instrumentId && it.instrument.isEnabled }
            ?: profiles.first { it.instrument.isEnabled }
        selectTuning(profile, profile.tunings.firstOrNull { it.tuning.id == tuningId } ?: profile.tunings.first())

        // Theme and strings are collected as state, so switching either one recomposes the tree.
        setContent {
            val theme by ThemeManager.currentTheme.collectAsState()
            val strings by LocaleManager.currentStrings.collectAsState()
            MaterialTheme(colorScheme = theme.toColorScheme()) {
                CompositionLocalProvider(LocalTheme provides theme, LocalLocaleStrings provides strings) {
                    // Views read their labels from LocaleManager, so a new language composes the screen anew.
                    key(strings?.language) {
                        // The settings screen receives the activity and a close lambda that flips
                        // back to the tuner.
                        if (showSettings) SettingsScreen(this) { showSettings = false } else TunerScreen(theme)
                    }
                }
            }
        }
    }

    /**
     * Only the night-mode bits are passed on, so ThemeManager learns whether the system is now in
     * dark mode.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ThemeManager.applySystemTheme(
            (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        )
    }

    /**
     * Both threads are joined before destroy, so no thread can call the engine after its native
     * instance is released.
     */
    override fun onDestroy() {
        stopTuning()
        stopReferenceTone()
        engine.destroy()
        super.onDestroy()
    }

    /** Hands every engine setting the activity holds to the engine. */
    internal fun applySettings() {
        engine.setA4Frequency(state.a4Frequency)
        engine.setSensitivityPreset(sensitivity)
        engine.setInputGain(inputGainDb)
        engine.setAgcMode(agcEnabled)
        engine.setLineEnhancer(lineEnhancerEnabled)
    }

    /**
     * State is updated first because applySettings reads state.a4Frequency; every engine setting
     * is then resent, and the value is persisted asynchronously.
     */
    internal fun setA4Frequency(hz: Float) {
        state = state.copy(a4Frequency = hz)
        applySettings()
        save { setA4Frequency(hz) }
    }

    /**
     * The block runs in lifecycleScope, which is cancelled on destroy, so a write that is still
     * pending at that point may not complete.
     */
    internal fun save(block: suspend PreferencesStore.() -> Unit) {
        lifecycleScope.launch { prefs.block() }
    }

    /**
     * This tells the engine the tuning id, drops any tapped string so the highlight follows
     * detection again, and swaps the displayed strings; it saves nothing.
     */
    private fun selectTuning(profile: InstrumentProfile, tuning: TuningProfile) {
        engine.selectTuning(tuning.tuning.id)
        tappedString = -1
        state = state.copy(selectedInstrument = profile.instrument, activeProfileStrings = tuning.strings)
    }

    /**
     * Switching instruments always takes the first tuning, and both the instrument id and that
     * tuning id are persisted.
     */
    private fun chooseInstrument(profile: InstrumentProfile) {
        val tuning = profile.tunings.first()
        selectTuning(profile, tuning)
        save { setLastInstrumentId(profile.instrument.id) }
        lifecycleScope.launch { saveLastTuningId(this@MainActivity, tuning.tuning.id) }
    }

    /**
     * Names that arrive empty mean no note, and they become NoteDisplayInfo.EMPTY rather than a
     * blank label.
     */
    override fun onTuningUpdate(
        state: Int, noteName: String, octave: Int, frequency: Float, centDeviation: Float, confidence: Float,
        matchedStringIndex: Int, targetNoteName: String, targetOctave: Int, targetFrequency: Float
    ) {
        fun note(name: String, octave: Int, hz: Float) =
            if (name.isEmpty()) NoteDisplayInfo.EMPTY else NoteDisplayInfo(name, octave, hz, "$name$octave")
        val result = TuningDisplayResult(
            TunerDisplayState.fromTunerState(state), note(noteName, octave, frequency),
            note(targetNoteName, targetOctave, targetFrequency), centDeviation, confidence, confidence,
            matchedStringIndex
        )
        // getAndSet returns the previous value, so only the reading that finds the slot empty
        // posts a runnable, and later ones just overwrite it. For example, three readings before
        // the main thread runs give one post that shows the third; clearing the slot there lets
        // the next reading post again.
        if (pendingResult.getAndSet(result) == null) runOnUiThread {
            pendingResult.getAndSet(null)?.let { this.state = this.state.copy(displayResult = it) }
        }
    }

    // ---- Audio ----

    private fun onStartStop() = when {
        state.isTuning -> stopTuning()
        // Without permission, the request is launched and the grant callback starts tuning.
        checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED -> startTuning()
        else -> microphonePermission.launch(Manifest.permission.RECORD_AUDIO)
    }

    private fun startTuning() {
        // Guards against a second recorder thread and against starting without a ready engine.
        if (state.isTuning || !state.isEngineReady) return
        engine.startTuning()
        state = state.copy(isTuning = true)
        // The rate is read back from the engine so the recorder matches whatever rate the engine
        // accepted.
        val rate = engine.getSampleRate()
        Thread {
            // Whole 4-byte frames, at least the minimum the platform asks for.
            val minimum = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT)
            // For example, a minimum of 3842 rounds up to 3844 bytes, and the floor of 1024 × 16 =
            // 16384 bytes (4096 floats, four read blocks) then wins.
            val bytes = maxOf((minimum + 3) / 4 * 4, BUFFER_SIZE * 16)
            val record = AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT, bytes)
            val buffer = FloatArray(BUFFER_SIZE)
            record.startRecording()
            // stopTuning nulls the field, and the current blocking read returns with its block
            // before the loop sees the change and exits.
            while (inputThread === Thread.currentThread()) {
                val read = record.read(buffer, 0, buffer.size, AudioRecord.READ_BLOCKING)
                // A short read pushes only the valid samples, so the engine never gets the stale
                // tail of the previous block; negative error codes are skipped.
                if (read > 0) engine.pushAudio(if (read == buffer.size) buffer else buffer.copyOf(read))
            }
            // The recorder is stopped and released on the thread that created it, before join
            // returns in stopTuning.
            record.stop()
            record.release()
        }.also { inputThread = it }.start() // set before it runs: the loop reads the field
    }

    /**
     * The field is cleared so the loop exits, then joined so no pushAudio can overlap
     * engine.stopTuning; the main thread waits up to one read block.
     */
    private fun stopTuning() {
        val thread = inputThread ?: return
        inputThread = null
        thread.join()
        engine.stopTuning()
        state = state.copy(isTuning = false)
    }

    private fun toggleReferenceTone(frequency: Float) {
        // A second tap stops the tone, and the thread is started only after the engine is told to
        // play.
        if (state.isReferenceTonePlaying) return stopReferenceTone()
        engine.playReferenceTone(frequency)
        state = state.copy(isReferenceTonePlaying = true)
        val rate = engine.getSampleRate()
        Thread {
            val track = AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(AudioFormat.Builder().setSampleRate(rate).setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .setEncoding(AudioFormat.ENCODING_PCM_FLOAT).build())
                .setBufferSizeInBytes(BUFFER_SIZE * 4 * 4)
                .build()
            // The direct buffer holds one block of 1024 floats (4096 bytes) in native order for
            // the engine to fill; the track buffer holds four such blocks.
            val buffer = ByteBuffer.allocateDirect(BUFFER_SIZE * 4).order(ByteOrder.nativeOrder())
            track.play()
            while (outputThread === Thread.currentThread()) {
                engine.renderOutput(buffer, BUFFER_SIZE)
                // Rewound so the write starts at byte 0 whatever position the buffer was left at.
                buffer.rewind()
                // The ByteBuffer form: a float array written to a PCM_FLOAT track may report 0 frames written.
                track.write(buffer, buffer.capacity(), AudioTrack.WRITE_BLOCKING)
                // The write advances the position to the end, so it is rewound again before the
                // next render.
                buffer.rewind()
            }
            track.stop()
            track.release()
        }.also { outputThread = it }.start()
    }

    /**
     * Mirrors stopTuning: clear the field, wait for the track to be stopped and released, then
     * stop the engine's tone.
     */
    private fun stopReferenceTone() {
        val thread = outputThread ?: return
        outputThread = null
        thread.join()
        engine.stopReferenceTone()
        state = state.copy(isReferenceTonePlaying = false)
    }

    // ---- Tuner screen ----

    @Composable
    private fun TunerScreen(theme: Theme) {
        val result = state.displayResult
        val instrument = state.selectedInstrument
        val isDark = theme.id.contains("dark", ignoreCase = true)
        // Recomputed only when the instrument id or darkness changes; with no instrument, the app
        // theme is used.
        val instrumentTheme = remember(instrument?.id, isDark) {
            instrument?.let { ThemeManager.resolveInstrumentTheme(it.id, isDark) } ?: theme
        }
        Column(
            Modifier.fillMaxSize().background(theme.background).safeDrawingPadding().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(LocaleManager.string("app.name"), Modifier.weight(1f), theme.textPrimary, 22.sp, fontWeight = FontWeight.Bold)
                IconButton(onClick = { showSettings = true }) {
                    Icon(Icons.Filled.Settings, LocaleManager.string("settings.a11y.settings"), tint = theme.accent)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only enabled instruments get a chip, and tapping one goes through
                // chooseInstrument, which also persists the choice.
                for (profile in profiles.filter { it.instrument.isEnabled }) {
                    FilterChip(
                        selected = profile.instrument.id == instrument?.id,
                        onClick = { chooseInstrument(profile) },
                        label = { Text(profile.instrument.displayName) }
                    )
                }
            }
            // IDLE shows the localized ready text, and every other state shows its own
            // displayName.
            Text(
                if (result.state == TunerDisplayState.IDLE) LocaleManager.string("tuner.status.ready") else result.state.displayName,
                color = theme.statusColor(result.state)
            )
            // The instrument theme is scoped to the tuner area only, while the header and button
            // keep the app theme.
            CompositionLocalProvider(LocalTheme provides instrumentTheme) {
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Only the "Guitar" category shows strings; any other category, or no
                    // instrument, gets the chromatic wheel.
                    if (instrument?.category == "Guitar") {
                        // A tapped string overrides the engine's match until a tuning or
                        // instrument is selected again.
                        val active = if (tappedString >= 0) tappedString else result.matchedStringIndex
                        val onTap = { index: Int -> tappedString = index; engine.selectString(index) }
                        FretboardGraphic(
                            strings = state.activeProfileStrings, activeIndex = active, centDeviation = result.centDeviation,
                            isTuning = state.isTuning, tunerState = result.state, vertical = true, onStringTap = onTap,
                            onPlayReference = ::toggleReferenceTone, isPlayingReference = state.isReferenceTonePlaying
                        )
                        GuitarTunerView(
                            strings = state.activeProfileStrings, activeIndex = active, centDeviation = result.centDeviation,
                            isTuning = state.isTuning, tunerState = result.state, onStringTap = onTap,
                            onPlayReference = ::toggleReferenceTone, isPlayingReference = state.isReferenceTonePlaying,
                            mode = LayoutMode.SIMPLE, modifier = Modifier.weight(1f)
                        )
                    } else {
                        ChromaticNoteWheel(
                            detectedNote = result.detectedNote, cents = result.centDeviation,
                            frequency = result.detectedNote.frequency, isLocked = result.state == TunerDisplayState.LOCKED,
                            tunerState = result.state, isActive = state.isTuning
                        )
                    }
                }
            }
            // The bar is highlighted once the strength exceeds 0.6.
            SignalStrengthBar(result.signalStrength, result.signalStrength > 0.6f, Modifier.fillMaxWidth())
            Button(
                onClick = ::onStartStop,
                enabled = state.isEngineReady,
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (state.isTuning) theme.buttonStopTuning else theme.buttonStartTuning,
                    contentColor = Color.White
                )
            ) {
                Text(LocaleManager.string(if (state.isTuning) "tuner.button.stop" else "tuner.button.start"))
            }
        }
    }

    /**
     * SAMPLE_RATE is used only for initialize, while the threads use engine.getSampleRate();
     * BUFFER_SIZE is the engine's buffer size and the sample count of each read and render block.
     */
    private companion object {
        const val SAMPLE_RATE = 44100
        const val BUFFER_SIZE = 1024
    }
}
