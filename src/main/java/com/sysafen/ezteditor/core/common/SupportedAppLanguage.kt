package com.sysafen.ezteditor.core.common

/**
 * Ngôn ngữ ứng dụng được hỗ trợ: mã ngôn ngữ và tên hiển thị bằng chính ngôn ngữ đó.
 */
data class SupportedAppLanguage(val tag: String, val nativeName: String)
