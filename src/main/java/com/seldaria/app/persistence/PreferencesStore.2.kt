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
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore per process for "utr_prefs". DataStore fails if two instances
 * are active on the same file, so nothing else should open it.
 */
private val Context.preferencesStore: DataStore<Preferences> by preferencesDataStore(name = "utr_prefs")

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

    // These strings are the names stored on disk; renaming one orphans values already saved under
    // the old name.
    private object Keys {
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

    val themeMode:           Flow<String?>  = dataStore.data.map { it[Keys.THEME_MODE] }
    val appLanguage:         Flow<String?>  = dataStore.data.map { it[Keys.APP_LANGUAGE] }
    // Emits null until a value is written; unlike getA4FrequencySync, no 440 default is applied
    // here.
    val a4Frequency:         Flow<Float?>   = dataStore.data.map { it[Keys.A4_FREQUENCY] }
    val sensitivityPreset:   Flow<Int?>     = dataStore.data.map { it[Keys.SENSITIVITY_PRESET] }
    val inputGainDb:         Flow<Float?>   = dataStore.data.map { it[Keys.INPUT_GAIN_DB] }
    val agcEnabled:          Flow<Boolean?> = dataStore.data.map { it[Keys.AGC_ENABLED] }
    val lineEnhancerEnabled: Flow<Boolean?> = dataStore.data.map { it[Keys.LINE_ENHANCER_ENABLED] }
    val lastInstrumentId:    Flow<String?>  = dataStore.data.map { it[Keys.LAST_INSTRUMENT_ID] }
    val lastTuningId:        Flow<String?>  = dataStore.data.map { it[Keys.LAST_TUNING_ID] }
    val guitarOrientation:   Flow<String?>  = dataStore.data.map { it[Keys.GUITAR_ORIENTATION] }
    val layoutMode:          Flow<String?>  = dataStore.data.map { it[Keys.LAYOUT_MODE] }

    // ── Suspend writes ────────────────────────────────────────────────────────

    suspend fun setThemeMode(mode: String) {
        dataStore.edit { it[Keys.THEME_MODE] = mode }
    }

    suspend fun setAppLanguage(lang: String) {
        dataStore.edit { it[Keys.APP_LANGUAGE] = lang }
    }

    suspend fun setA4Frequency(freq: Float) {
        // Clamping happens only here, e.g. 500 is stored as 480 and 400 as 410.
        dataStore.edit { it[Keys.A4_FREQUENCY] = freq.coerceIn(410f, 480f) }
    }

    suspend fun setSensitivityPreset(preset: Int) {
        dataStore.edit { it[Keys.SENSITIVITY_PRESET] = preset }
    }

    suspend fun setInputGainDb(db: Float) {
        // Stored as given, with no clamping.
        dataStore.edit { it[Keys.INPUT_GAIN_DB] = db }
    }

    suspend fun setAgcEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.AGC_ENABLED] = enabled }
    }

    suspend fun setLineEnhancerEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.LINE_ENHANCER_ENABLED] = enabled }
    }

    suspend fun setLastInstrumentId(id: String) {
        dataStore.edit { it[Keys.LAST_INSTRUMENT_ID] = id }
    }

    suspend fun setLastTuningId(id: String) {
        dataStore.edit { it[Keys.LAST_TUNING_ID] = id }
    }

    suspend fun setGuitarOrientation(orientation: String) {
        dataStore.edit { it[Keys.GUITAR_ORIENTATION] = orientation }
    }

    suspend fun setLayoutMode(mode: String) {
        dataStore.edit { it[Keys.LAYOUT_MODE] = mode }
    }

    // ── Sync getters ─────────────────────────────────────────────────────────
    // Read the current stored value once.

    suspend fun getThemeModeSync(): String? =
        dataStore.data.first()[Keys.THEME_MODE]

    suspend fun getAppLanguageSync(): String? =
        dataStore.data.first()[Keys.APP_LANGUAGE]

    // An unset frequency reads as 440, though the a4Frequency flow still emits null for it.
    suspend fun getA4FrequencySync(): Float =
        dataStore.data.first()[Keys.A4_FREQUENCY] ?: 440f

    // Falls back to 2 when unset; written presets are stored without any range check.
    suspend fun getSensitivityPresetSync(): Int =
        dataStore.data.first()[Keys.SENSITIVITY_PRESET] ?: 2

    companion object {
        @Volatile private var INSTANCE: PreferencesStore? = null

        fun getInstance(context: Context): PreferencesStore =
            INSTANCE ?: synchronized(this) {
                // Re-checked under the lock so two threads that both pass the first null check
                // build only one store. Using applicationContext keeps the singleton from holding
                // on to an Activity.
                INSTANCE ?: PreferencesStore(
                    context.applicationContext.preferencesStore
                ).also { INSTANCE = it }
            }
    }
}
