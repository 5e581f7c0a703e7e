package com.sysafen.ezteditor.feature.sheets

/** Ключ сортировки, вычисленный один раз на строку. */
internal class SheetSortKey(val num: Double?, val text: String, val blank: Boolean, val idx: Int)
