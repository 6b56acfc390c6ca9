/*
 * Keeps the app's settings in one preferences DataStore file and exposes them as per-key flows,
 * suspend setters and one-shot getters. Each read flow wraps the same dataStore.data stream and
 * maps every snapshot to a single key, with a default in some cases where the key is absent. Each
 * setter runs one edit transaction on that file, and each one-shot getter takes the first value of
 * its matching flow. Callers obtain the store through getInstance, which keeps one instance per
 * process bound to the application context.
 */
package com.seldaria.app.persistence

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * This is a top-level delegate, so every Context resolves to the same DataStore for this file
 * name, as DataStore allows only one active instance per file; the string is the on-disk name, so
 * changing it leaves earlier settings behind.
 */
val Context.preferencesStore: DataStore<Preferences> by preferencesDataStore(
    name = "qyhc_prefs",
)

/**
 * DataStore-backed app settings.
 *
 * Keys (from [Keys]):
 * - `theme_mode`:             String
 * - `app_language`:           String
 * - `a4_frequency`:           Float   — clamped to 410–480 Hz on write
 * - `sensitivity_preset`:     Int
 * - `input_gain_db`:          Float   — input gain in dB
 * - `agc_enabled`:            Boolean — automatic gain control
 * - `line_enhancer_enabled`:  Boolean — line enhancer on/off
 * - `last_instrument_id`:     String  — last selected instrument id
 * - `last_tuning_id`:         String  — last selected tuning id
 * - `guitar_orientation`:     String
 * - `layout_mode`:            String
 */
class PreferencesStore private constructor(private val dataStore: DataStore<Preferences>) {

    // The string names are what is persisted: renaming one leaves stored values under the old
    // name, so reads fall back to their defaults.
    internal object Keys {
        val THEME_MODE            = stringPreferencesKey("theme_mode")
        val APP_LANGUAGE          = stringPreferencesKey("app_language")
        val A4_FREQUENCY          = floatPreferencesKey("a4_frequency")
        val SENSITIVITY_PRESET    = intPreferencesKey("sensitivity_preset")
        val INPUT_GAIN_DB         = floatPreferencesKey("input_gain_db")
        val AGC_ENABLED           = booleanPreferencesKey("agc_enabled")
        val LINE_ENHANCER_ENABLED = booleanPreferencesKey("line_enhancer_enabled")
        val LAST_INSTRUMENT_ID    = stringPreferencesKey("last_instrument_id")
        val LAST_TUNING_ID        = stringPreferencesKey("last_tuning_id")
        val GUITAR_ORIENTATION    = stringPreferencesKey("guitar_orientation")
        val LAYOUT_MODE           = stringPreferencesKey("layout_mode")
    }

    // ── Read flows ────────────────────────────────────────────────────────────

    val themeMode:           Flow<String?>  = ThemeModeFlow(dataStore.data)
    // Like every read flow here this is cold, so each collector gets its own subscription and one
    // value per snapshot, even when only another key changed.
    val appLanguage:         Flow<String?>  = AppLanguageFlow(dataStore.data)
    // Emits 440 until a value is written, as getA4FrequencySync reads it.
    val a4Frequency:         Flow<Float>    = A4FrequencyFlow(dataStore.data)
    val sensitivityPreset:   Flow<Int>      = SensitivityPresetFlow(dataStore.data)
    val inputGainDb:         Flow<Float>    = InputGainFlow(dataStore.data)
    val agcEnabled:          Flow<Boolean>  = AgcEnabledFlow(dataStore.data)
    val lineEnhancerEnabled: Flow<Boolean>  = LineEnhancerEnabledFlow(dataStore.data)
    val lastInstrumentId:    Flow<String?>  = LastInstrumentIdFlow(dataStore.data)
    val lastTuningId:        Flow<String?>  = LastTuningIdFlow(dataStore.data)
    val guitarOrientation:   Flow<String?>  = GuitarOrientationFlow(dataStore.data)
    val layoutMode:          Flow<String?>  = LayoutModeFlow(dataStore.data)

    // ── Suspend writes ────────────────────────────────────────────────────────

    suspend fun setThemeMode(mode: String) {
        // edit applies the lambda as one atomic read-modify-write on a mutable copy and suspends
        // until it is written to disk; if the lambda throws, nothing is saved.
        dataStore.edit { SetThemeModeEdit(mode)(it) }
    }

    suspend fun setAppLanguage(lang: String) {
        dataStore.edit { SetAppLanguageEdit(lang)(it) }
    }

    suspend fun setA4Frequency(freq: Float) {
        // Out-of-range values are clamped before storing: 500f is stored as 480f, 400f as 410f,
        // and 442f unchanged.
        dataStore.edit { it[Keys.A4_FREQUENCY] = freq.coerceIn(410f, 480f) }
    }

    suspend fun setSensitivityPreset(preset: Int) {
        dataStore.edit { SetSensitivityPresetEdit(preset)(it) }
    }

    suspend fun setInputGainDb(db: Float) {
        dataStore.edit { SetInputGainDbEdit(db)(it) }
    }

    suspend fun setAgcEnabled(enabled: Boolean) {
        // Writes the key inline; agcEnabled reads it back as true while it is absent.
        dataStore.edit { it[Keys.AGC_ENABLED] = enabled }
    }

    suspend fun setLineEnhancerEnabled(enabled: Boolean) {
        dataStore.edit { SetLineEnhancerEnabledEdit(enabled)(it) }
    }

    suspend fun setLastInstrumentId(id: String) {
        dataStore.edit { SetLastInstrumentIdEdit(id)(it) }
    }

    suspend fun setLastTuningId(id: String) {
        dataStore.edit { SetLastTuningIdEdit(id)(it) }
    }

    suspend fun setGuitarOrientation(orientation: String) {
        dataStore.edit { SetGuitarOrientationEdit(orientation)(it) }
    }

    suspend fun setLayoutMode(mode: String) {
        dataStore.edit { SetLayoutModeEdit(mode)(it) }
    }

    // ── Sync getters ─────────────────────────────────────────────────────────
    // Read the current stored value once.

    suspend fun getThemeModeSync(): String? =
        themeMode.first()

    // Like the other getters, first() waits for the current snapshot once the file is loaded,
    // returns its mapped value and then cancels the collection.
    suspend fun getAppLanguageSync(): String? =
        appLanguage.first()

    // An unset frequency reads as 440, as the a4Frequency flow emits it.
    suspend fun getA4FrequencySync(): Float =
        a4Frequency.first()

    // Falls back to 2 when unset; written presets are clamped to 0..4.
    suspend fun getSensitivityPresetSync(): Int =
        sensitivityPreset.first()

    companion object {
        // @Volatile lets other threads see a published instance without taking the lock.
        @Volatile private var INSTANCE: PreferencesStore? = null

        // applicationContext is used so the singleton never keeps an Activity or other short-lived
        // Context alive.
        fun getInstance(context: Context): PreferencesStore =
            INSTANCE ?: synchronized(this) {
                // Second check under the lock, so two threads that both saw null still create only
                // one store.
                INSTANCE ?: PreferencesStore(
                    context.applicationContext.preferencesStore
                ).also { INSTANCE = it }
            }
    }
}
