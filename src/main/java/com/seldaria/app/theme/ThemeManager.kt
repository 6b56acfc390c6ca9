package com.seldaria.app.theme

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.seldaria.app.models.GlobalThemeFile
import com.seldaria.app.models.InstrumentThemeFile
import com.seldaria.app.models.Theme
import com.seldaria.app.models.ThemeMode
import com.seldaria.app.ui.theme.FallbackTheme
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton manager for global theme state and per-instrument theme loading.
 *
 * Responsibilities:
 * - Load global theme files (theme_global.json) from assets
 * - Resolve currentTheme StateFlow based on themeMode + system dark mode
 * - Load per-instrument theme files (theme_xxx.json) on demand
 * - Fall back to in-memory default theme if files are missing
 */
object ThemeManager {

    private const val PREF_KEY_THEME_MODE = "theme_mode"
    private const val TAG = "ThemeManager"

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    private val gson = Gson()

    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null
    private var initialized: Boolean = false

    /**
     * Both variants stay the fallback theme if theme_global.json is missing or malformed.
     */
    private var lightTheme: Theme = getFallbackTheme()
    private var darkTheme: Theme = getFallbackTheme()

    /** Last known system dark mode state, cached so we can re-resolve on changes */
    private var currentIsDark: Boolean = false

    private val _themeMode = MutableStateFlow(ThemeMode.SYSTEM)

    /** 当前主题模式（ThemeMode） */
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()

    /**
     * Holds the fallback theme until init() resolves the real one.
     */
    private val _currentTheme = MutableStateFlow(getFallbackTheme())

    /** 当前全局 Theme，外部通过 collectAsState() 观察 */
    val currentTheme: StateFlow<Theme> = _currentTheme.asStateFlow()

    // -------------------------------------------------------------------------
    // Initialization
    // -------------------------------------------------------------------------

    /**
     * Initialize ThemeManager.
     *
     * Loads theme_global.json (theme_global).
     * If the file is missing or fails to parse,
     * keeps the fallback theme values.
     *
     * @param context Context used to read theme files from assets
     */
    fun init(context: Context) {
        // Captured before the flag flips so the resolve check further down still knows this is the
        // first call.
        val wasInitialized = initialized
        if (!wasInitialized) {
            initialized = true
            appContext = context.applicationContext
            // Uses the application context so no Activity is kept in this singleton.
            prefs = appContext!!.getSharedPreferences("qyhc_theme", Context.MODE_PRIVATE)

            // Load global theme files
            loadGlobalThemeFile(context, "theme_global")?.let { globalFile ->
                lightTheme = Theme.fromGlobal("global_light", globalFile.colorsLight)
                darkTheme = Theme.fromGlobal("global_dark", globalFile.colorsDark)
            } ?: run {
                Log.w(TAG, "theme_global.json not found — using fallback")
            }

            // Restore persisted theme mode preference
            val savedMode = prefs?.getString(PREF_KEY_THEME_MODE, ThemeMode.SYSTEM.key)
            // An unknown or stale saved key falls back to SYSTEM rather than failing.
            _themeMode.value = ThemeMode.entries.firstOrNull { it.key == savedMode } ?: ThemeMode.SYSTEM
        }

        // 每次调用时同步系统主题
        val systemIsDark = isSystemInDarkMode(context)
        // The first call always resolves, even when the system is light and currentIsDark already
        // holds false. Later calls resolve only when the system dark state has changed.
        if (!wasInitialized || systemIsDark != currentIsDark) {
            currentIsDark = systemIsDark
            resolveTheme()
        }
    }

    // -------------------------------------------------------------------------
    // Theme Resolution
    // -------------------------------------------------------------------------

    /**
     * 应用主题模式。
     *
     * @param mode 要应用的 ThemeMode；为 null 时仅使用已保存的 themeMode 偏好
     *   （首次启动时 init() 已从 SharedPreferences 恢复，故 null 等同于"按已保存偏好解析"）
     */
    fun apply(mode: ThemeMode? = null) {
        if (mode != null) {
            _themeMode.value = mode
            prefs?.edit()?.putString(PREF_KEY_THEME_MODE, mode.key)?.apply()
            // 选择跟随系统时刷新 currentIsDark，再走统一 resolveTheme 解析路径
            if (mode == ThemeMode.SYSTEM) {
                // Before init(), appContext is null, so this returns from apply() without reaching
                // resolveTheme(). prefs is null too then, so the mode is not persisted; only
                // themeMode changes.
                currentIsDark = isSystemInDarkMode(appContext ?: return)
            }
        }
        resolveTheme()
    }

    /**
     * 系统主题变化（configuration change）时调用。
     *
     * 主题解析规则（引入 [ThemeMode] 后）：
     * - [ThemeMode.SYSTEM]：跟随系统 → 按 [isDark] 直接切换浅色/暗色主题
     * - [ThemeMode.LIGHT]：用户选浅色 → 只记录 currentIsDark，不改变当前主题
     * - [ThemeMode.DARK]：用户选暗色 → 只记录 currentIsDark，不改变当前主题
     *
     * @param isDark New system dark mode state
     */
    fun applySystemTheme(isDark: Boolean) {
        currentIsDark = isDark
        if (_themeMode.value == ThemeMode.SYSTEM) {
            // LIGHT and DARK ignore the system state here. The flag is still cached so a later
            // switch to SYSTEM picks the right variant.
            _currentTheme.value = if (isDark) darkTheme else lightTheme
        }
    }

    /**
     * Re-resolve currentTheme based on the current ThemeMode and dark mode state.
     *
     * param isDark Optional override for the dark mode state; uses cached value if null
     */
    fun resolveTheme(isDark: Boolean? = null) {
        // A non-null override is kept in the cache, so later calls without an argument reuse it.
        if (isDark != null) currentIsDark = isDark

        val targetTheme = when (_themeMode.value) {
            ThemeMode.SYSTEM -> if (currentIsDark) darkTheme else lightTheme
            ThemeMode.LIGHT -> lightTheme
            ThemeMode.DARK -> darkTheme
        }
        _currentTheme.value = targetTheme
    }

    // -------------------------------------------------------------------------
    // Per-Instrument Theme Loading
    // -------------------------------------------------------------------------

    /**
     * Resolve the instrument Theme for [instrumentId].
     *
     * Loads theme_<instrumentId>.json from assets every time (no caching).
     *
     * param instrumentId Instrument identifier
     * param isDark Whether dark mode is active (selects which colors block to apply)
     * return Theme from the instrument file, or null if file is missing/unparseable
     */
    fun resolveInstrumentTheme(instrumentId: String, isDark: Boolean): Theme? {
        val context = appContext ?: return null

        // instrumentId goes into the asset path as is, e.g. "guitar" reads
        // "themes/theme_guitar.json". A missing or unreadable file gives null, not a fallback
        // theme.
        val file = loadInstrumentThemeFile(context, "theme_$instrumentId") ?: return null

        val colors = if (isDark) file.colorsDark else file.colorsLight
        return Theme.fromInstrument(file.id, colors)
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /**
     * Load and parse a global theme JSON file by base name.
     *
     * @param name Base name without extension; resolved to "themes/${name}.json" in assets
     * @return Parsed GlobalThemeFile, or null if the file is missing or malformed
     */
    private fun loadGlobalThemeFile(context: Context, name: String): GlobalThemeFile? {
        return try {
            val json = context.assets.open("themes/$name.json")
                .bufferedReader()
                .use { it.readText() }
            gson.fromJson(json, GlobalThemeFile::class.java)
        } catch (e: IOException) {
            Log.e(TAG, "Failed to load global theme: $name.json — ${e.message}")
            null
        } catch (e: JsonSyntaxException) {
            Log.e(TAG, "Failed to parse global theme: $name.json — ${e.message}")
            null
        }
    }

    /**
     * Load and parse an instrument theme JSON file by base name.
     *
     * @param name Base name without extension; resolved to "themes/${name}.json" in assets
     * @return Parsed InstrumentThemeFile, or null if the file is missing or malformed
     */
    private fun loadInstrumentThemeFile(context: Context, name: String): InstrumentThemeFile? {
        return try {
            val json = context.assets.open("themes/$name.json")
                .bufferedReader()
                .use { it.readText() }
            gson.fromJson(json, InstrumentThemeFile::class.java)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to load instrument theme: $name.json — ${e.message}")
            null
        }
    }

    /**
     * Read the system dark mode state from the application configuration.
     *
     * @return true if the system is in dark mode
     */
    private fun isSystemInDarkMode(context: Context): Boolean {
        // Only UI_MODE_NIGHT_YES counts as dark; NO and UNDEFINED both resolve to the light theme.
        return (context.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Return the hardcoded fallback Theme used when theme files are missing.
     *
     * This fallback is the value used before ThemeManager.init() is called.
     */
    private fun getFallbackTheme(): Theme = FallbackTheme
}
