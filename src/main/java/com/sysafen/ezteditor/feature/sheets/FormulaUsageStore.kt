package com.sysafen.ezteditor.feature.sheets

import android.content.Context

/**
 * Counts how often the user commits each catalog function, so autocomplete ranks the functions
 * they use first. Kept in the app's shared preferences, one int per function name.
 */
internal class FormulaUsageStore(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The counts by upper-case function name, e.g. {"SUM"=3, "IF"=1}. */
    fun snapshot(): Map<String, Int> =
        prefs.all.mapNotNull { (k, v) -> (v as? Int)?.let { k to it } }.toMap()

    /** Adds one use for each catalog function the committed [formula] calls. */
    fun recordFormula(formula: String) {
        val calls = formulaFunctionCalls(formula)
        if (calls.isEmpty()) return
        val editor = prefs.edit()
        calls.groupingBy { it }.eachCount().forEach { (name, n) -> editor.putInt(name, prefs.getInt(name, 0) + n) }
        editor.apply()
    }

    private companion object {
        const val PREFS = "sheets_formula_usage"
    }
}
