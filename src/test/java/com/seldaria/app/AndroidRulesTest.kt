/*
 * Checks under Robolectric the rules of the Android-backed singletons: the preference store's
 * defaults and clamping, the locale manager's language assets and fallbacks, the theme manager's
 * theme files, and the native engine's guards around its handle. Before each test, the store,
 * theme and language are cleared through Screen.reset, because these singletons outlive a test,
 * and then both managers are initialised with the Robolectric application. The store is read
 * through Flow.first inside runBlocking, so each value is the one most recently written.
 */
package com.seldaria.app

import androidx.compose.ui.graphics.Color
import com.seldaria.app.locale.LocaleManager
import com.seldaria.app.models.ThemeMode
import com.seldaria.app.persistence.PreferencesStore
import com.seldaria.app.theme.ThemeManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
/** Rules of the store, the managers and the engine bridge, under Robolectric. */
class AndroidRulesTest {

    /**
     * The Robolectric application is the context for every singleton here.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // This clears anything an earlier test left in the shared store, theme or language.
        Screen.reset()
        LocaleManager.init(app)
        ThemeManager.init(app)
    }

    @Test
    fun preferencesClampAndDefault() = runBlocking {
        val prefs = PreferencesStore.getInstance(app)
        // The defaults are 440 Hz, preset 2, 0 dB gain, AGC and the line enhancer on, and no last
        // instrument, tuning or theme mode.
        assertEquals(
            listOf(440f, 2, 0f, true, true, null, null, null),
            listOf(
                prefs.getA4FrequencySync(), prefs.getSensitivityPresetSync(), prefs.inputGainDb.first(), prefs.agcEnabled.first(),
                prefs.lineEnhancerEnabled.first(), prefs.lastInstrumentId.first(), prefs.lastTuningId.first(), prefs.themeMode.first()
            )
        )
        // A4 is clamped to 410..480 Hz: 500 is stored as 480 and 400 as 410. The flow and the sync
        // getter both return the clamped value.
        prefs.setA4Frequency(500f)
        assertEquals(480f, prefs.a4Frequency.first())
        prefs.setA4Frequency(400f)
        assertEquals(410f, prefs.getA4FrequencySync())
        // The preset is clamped to 0..4, so 7 becomes 4 and -1 becomes 0.
        prefs.setSensitivityPreset(7)
        assertEquals(4, prefs.sensitivityPreset.first())
        prefs.setSensitivityPreset(-1)
        assertEquals(0, prefs.getSensitivityPresetSync())
    }

    @Test
    fun localeManagerLoadsTheAssetsFormatsAndIgnoresUnknownLanguages() {
        assertEquals(listOf("en", "zh-Hans"), LocaleManager.supportedLanguages.value.map { it.language })
        // The first argument fills the placeholder, and the surplus "extra" argument is dropped
        // without error.
        assertEquals("Target 440.0 Hz", LocaleManager.format("format.target_hz", "440.0", "extra"))
        // A missing key comes back as the key itself.
        assertEquals("no.such.key", LocaleManager.string("no.such.key"))
        // An unsupported code leaves English in place.
        LocaleManager.switchLanguage("xx")
        assertEquals("en", LocaleManager.currentLocale.value)
        assertEquals("Tuner", LocaleManager.string("app.name"))
        LocaleManager.switchLanguage("zh-Hans")
        assertEquals("调音器", LocaleManager.string("app.name"))
    }

    @Test
    fun themeManagerReadsTheThemeFiles() {
        ThemeManager.apply(ThemeMode.DARK)
        assertEquals("global_dark", ThemeManager.currentTheme.value.id)
        assertEquals(Color.Black, ThemeManager.currentTheme.value.background)
        ThemeManager.apply(ThemeMode.LIGHT)
        assertEquals("global_light", ThemeManager.currentTheme.value.id)
        assertEquals(Color.White, ThemeManager.currentTheme.value.background)
        // Guitar has a dark instrument theme with its own accent; drum has none, so the result is
        // null.
        assertEquals(Color(0xFFFF9F43), ThemeManager.resolveInstrumentTheme("guitar", isDark = true)?.accent)
        assertNull(ThemeManager.resolveInstrumentTheme("drum", isDark = false))
    }

    @Test
    fun engineGuardsItsHandle() {
        // Before create, each getter returns a neutral value instead of failing.
        val engine = AudioEngineNative()
        assertEquals(listOf(false, 0, 440f, 0, false, false), listOf(
            engine.isInitialized(), engine.getSampleRate(), engine.getA4Frequency(), engine.getDrumRelativeSemitones(1),
            engine.isSamplePlaying(), engine.isSampleLoaded()
        ))
        // Each of these calls must throw IllegalArgumentException without a handle; if one throws
        // nothing, it!! fails the test.
        for (call in listOf({ engine.initialize() }, { engine.loadProfileJson("[]") }, { engine.selectTuning("x") })) {
            runCatching(call).exceptionOrNull().let { assertEquals(IllegalArgumentException::class, it!!::class) }
        }
        // Destroying an engine that was never created is allowed.
        engine.destroy()

        // Create returns true only when no handle exists yet, so the second call returns false.
        assertEquals(true, engine.create())
        engine.initialize(48000)
        assertEquals(false, engine.create())
        assertEquals(48000, engine.getSampleRate())
        // A second destroy is harmless, and afterwards the engine reports that it is not
        // initialised.
        engine.destroy()
        engine.destroy()
        assertEquals(false, engine.isInitialized())
    }
}
