/*
 * Keeps every strings_*.json language pack from the strings assets folder in memory and publishes
 * the active pack through StateFlows for the UI to observe. init must run first. It picks the
 * language from the saved preference, or else from the system locale. It then fills the cache and
 * only after that resolves the current strings, because that lookup reads the cache.
 * switchLanguage and the string lookups only read the cache and update the flows, and a chosen
 * language is persisted in SharedPreferences so the next init restores it.
 */
package com.seldaria.app.locale

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 多语言管理器（单例）
 *
 * 每种语言对应 assets/strings/ 下的一个 strings_*.json 文件，启动时全部读入内存缓存。
 * 切换语言时不再读 assets，而是从内存缓存中取。
 */
object LocaleManager {

    private const val TAG = "LocaleManager"
    private const val PREF_KEY_LANGUAGE = "app_language"

    /** 当前版本支持的语言 */
    private val SUPPORTED_CODES = setOf("zh-Hans", "zh-Hant", "en", "fr", "ja")

    /** 语言包中所有语言的完整缓存（内存中常驻，不反复读文件） */
    private val languageCache = mutableMapOf<String, LocaleStrings>()

    // ========================
    // StateFlow
    // ========================

    private val _supportedLanguages = MutableStateFlow<List<LocaleStrings>>(emptyList())
    /**
     * Sorted by display name and replaced as a whole once loading ends, so collectors see the full
     * list in one update.
     */
    val supportedLanguages: StateFlow<List<LocaleStrings>> = _supportedLanguages.asStateFlow()

    private val _currentLocale = MutableStateFlow("en")
    val currentLocale: StateFlow<String> = _currentLocale.asStateFlow()

    /**
     * Stays null until init resolves a pack, so lookups made earlier fall back to returning the
     * key.
     */
    private val _currentStrings = MutableStateFlow<LocaleStrings?>(null)
    val currentStrings: StateFlow<LocaleStrings?> = _currentStrings.asStateFlow()

    private val gson = Gson()
    private var prefs: SharedPreferences? = null
    private var initialized = false

    // ========================
    // 初始化
    // ========================

    /**
     * 初始化：从 assets 加载语言包JSON，优先使用用户偏好语言，否则跟随系统语言或默认英语
     */
    fun init(context: Context) {
        // Repeated calls do nothing, so the cache is filled once and a language chosen later is
        // not reset to the saved or system value.
        if (initialized) return
        initialized = true

        prefs = context.getSharedPreferences("qyhc_locale", Context.MODE_PRIVATE)

        // 优先使用用户此前选择的语言
        val saved = prefs?.getString(PREF_KEY_LANGUAGE, null)
        // The saved code is not checked against the cache here; an unknown code is handled later
        // by the cache fallback in loadCurrentStrings.
        _currentLocale.value = saved ?: resolveSystemLocale()

        // 从 JSON 加载所有语言
        loadAllLanguages(context)

        // 设置当前语言的字符串
        loadCurrentStrings()
    }

    // ========================
    // 公开方法
    // ========================

    /**
     * 切换语言 — 从内存缓存中取当前语言的字符串，不读 assets
     */
    fun switchLanguage(lang: String) {
        // Only codes that came from a loaded pack are accepted, so an unknown code leaves the
        // language, the preference and the flows unchanged.
        if (!languageCache.containsKey(lang)) {
            Log.w(TAG, "Language not found in cache: $lang")
            return
        }
        _currentLocale.value = lang
        prefs?.edit()?.putString(PREF_KEY_LANGUAGE, lang)?.apply()
        loadCurrentStrings()
    }

    /**
     * 获取当前语言的字符串，未命中返回 key 本身
     */
    fun string(key: String): String =
        _currentStrings.value?.strings?.get(key) ?: key

    /**
     * 格式化字符串，将 %@ 替换为对应参数
     */
    fun format(key: String, vararg args: String): String {
        // Each argument replaces the first remaining %@ in order, so "%@ of %@" with "A", "B"
        // gives "A of B"; extra arguments are ignored and unmatched markers stay.
        var result = string(key)
        args.forEach { result = result.replaceFirst("%@", it) }
        return result
    }

    // ========================
    // 内部实现
    // ========================

    /**
     * 根据 Android 系统语言和地区，解析出支持语言代码
     *
     * @return zh-Hans, zh-Hant, en, fr, ja
     */
    private fun resolveSystemLocale(): String {
        val locale = Locale.getDefault()
        val lang = locale.language
        val country = locale.country
        // For example zh_TW and zh_MO map to zh-Hant, zh_CN maps to zh-Hans, and de_DE falls
        // through to en.
        return when (lang) {
            "en" -> "en"
            "zh" -> when (country) {
                "HK", "TW", "MO" -> "zh-Hant"
                else -> "zh-Hans"
            }
            "fr" -> "fr"
            "ja" -> "ja"
            else -> "en"
        }
    }

    /**
     * 从 assets/strings/ 目录下加载所有 strings_*.json 语言文件到内存缓存。
     * 读取或解析失败的文件会被跳过并打日志；一个都没有时使用内置的后备语言。
     */
    private fun loadAllLanguages(context: Context) {
        val list = mutableListOf<LocaleStrings>()

        try {
            val files = context.assets.list("strings")
            if (files != null) {
                for (fileName in files) {
                    // Other files in the folder are skipped without a log entry.
                    if (!fileName.startsWith("strings_") || !fileName.endsWith(".json")) continue
                    try {
                        val json = context.assets.open("strings/$fileName")
                            .bufferedReader().use { it.readText() }
                        val localeStrings = gson.fromJson(json, LocaleStrings::class.java)
                        // The cache is keyed by the language field inside the JSON, not by the
                        // file name, so two files with the same code leave the later one in the
                        // cache while both appear in the list.
                        languageCache[localeStrings.language] = localeStrings
                        list.add(localeStrings)
                    } catch (e: IOException) {
                        Log.w(TAG, "Failed to load locale file: $fileName — ${e.message}")
                    } catch (e: JsonSyntaxException) {
                        Log.w(TAG, "Failed to parse locale file: $fileName — ${e.message}")
                    }
                }
            }
        } catch (e: IOException) {
            Log.w(TAG, "Failed to list strings assets — ${e.message}")
        }

        // The fallback runs only when no file could be listed, read or parsed, so the cache is
        // never left empty.
        if (list.isEmpty()) {
            loadFallbackLanguages(list)
        } else if (list.size > 1) {
            // Plain string order puts Latin names before CJK ones, so "English" sorts ahead of
            // "简体中文".
            list.sortBy { it.languageName }
        }
        _supportedLanguages.value = list
    }

    private fun loadFallbackLanguages(list: MutableList<LocaleStrings>) {
        val zhHans = LocaleStrings(
            language = "zh-Hans", languageName = "简体中文",
            strings = mapOf(
                "app.name" to "QYHC Tuner",
                "tuner.status.ready" to "就绪",
                "settings.a11y.settings" to "设置",
            )
        )
        val en = LocaleStrings(
            language = "en", languageName = "English",
            strings = mapOf(
                "app.name" to "QYHC Tuner",
                "tuner.status.ready" to "Ready",
                "settings.a11y.settings" to "Settings",
            )
        )
        languageCache[zhHans.language] = zhHans
        languageCache[en.language] = en
        list.add(zhHans)
        list.add(en)
        if (list.size > 1) {
            list.sortBy { it.languageName }
        }
    }

    /**
     * 从内存缓存中取当前语言，不读文件；未命中时取缓存中的第一个语言
     */
    private fun loadCurrentStrings() {
        val lang = _currentLocale.value
        // mutableMapOf keeps insertion order, so the fallback is the first pack cached, which is
        // zh-Hans in the built-in case.
        _currentStrings.value = languageCache[lang]
            ?: languageCache.values.firstOrNull()
    }
}
