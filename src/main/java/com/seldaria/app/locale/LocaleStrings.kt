package com.seldaria.app.locale

import com.google.gson.annotations.SerializedName

/**
 * 语言包数据模型
 *
 * 对应 assets/strings/strings_{lang}.json 的模型。
 * JSON 结构：
 * {
 *   "language": "zh-Hans",
 *   "languageName": "简体中文",
 *   "strings": { "key": "value", ... }
 * }
 */
data class LocaleStrings(
    /** 语言代码，如 zh-Hans / zh-Hant / en / fr / ja */
    val language: String,

    /** JSON 字段名映射为 languageName，本地显示名称 */
    @SerializedName("languageName")
    val languageName: String,

    /** 所有界面字符串的键值映射 */
    val strings: Map<String, String>,
)
