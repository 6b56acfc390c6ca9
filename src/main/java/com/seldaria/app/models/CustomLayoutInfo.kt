package com.seldaria.app.models

/**
 * 命名自定义布局。
 */
data class CustomLayoutInfo(
    var name: String = "自定义"
)
