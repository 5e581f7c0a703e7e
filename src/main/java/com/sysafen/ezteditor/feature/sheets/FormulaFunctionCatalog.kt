/*
 * Builds a spreadsheet formula-function catalog by parsing compact per-category strings of names
 * and argument limits into FormulaFunctionSpec entries, sorted by name. Each entry takes its
 * signature and English and Vietnamese descriptions from a hand-written table when one exists, and
 * from generated text otherwise. A name index built from the finished list serves case-insensitive
 * lookups. A separate ranking list turns a function's position into a popularity score.
 * Initialization order matters: the tables must be set before `all` is computed, and `all` before
 * `byName`.
 */
package com.sysafen.ezteditor.feature.sheets

internal object FormulaFunctionCatalog {
    /**
     * Hand-written display text for one function: its signature plus English and Vietnamese
     * descriptions.
     */
    data class Copy(
        val signature: String,
        val en: String,
        val vi: String,
    )

    /**
     * Maps each name to its position in this list, which popularity() turns into a score. With
     * `associate`, a name listed twice keeps its last position.
     */
    private val popular = listOf(
        "SUM",
        "AVERAGE",
        "",
        "COUNT",
        "COUNTA",
        "MAX",
        "MIN",
        "",
        "",
        "SUMIF",
        "SUMIFS",
        "COUNTIF",
        "COUNTIFS",
        "IFERROR",
        "ROUND",
        "INDEX",
        "MATCH",
        "TEXT",
        "CONCAT",
        "TEXTJOIN",
        "TODAY",
        "SUBTOTAL",
    ).withIndex().associate { it.value to it.index }

    /**
     * Keyed by the uppercase function name; names missing here get generated signature and
     * description text when `all` is built.
     */
    private val copies = mapOf(
        "SUM" to Copy("SUM(number1, [number2], …)", "Adds numbers or ranges.", "Cộng các số hoặc vùng dữ liệu."),
        "AVERAGE" to Copy("AVERAGE(number1, [number2], …)", "Returns the arithmetic mean.", "Tính giá trị trung bình cộng."),
        "AVERAGEIF" to Copy("AVERAGEIF(range, criterion, [average_range])", "Averages values matching one condition.", "Tính trung bình các giá trị thỏa điều kiện."),
        "AVERAGEIFS" to Copy("AVERAGEIFS(average_range, criteria_range1, criterion1, …)", "Averages values matching multiple conditions.", "Tính trung bình theo nhiều điều kiện."),
        "" to Copy("IF(condition, value_if_true, [value_if_false])", "Returns a value based on a condition.", ""),
        "" to Copy("IFS(condition1, value1, [condition2, value2], …)", "Tests multiple conditions in order.", ""),
        "IFERROR" to Copy("IFERROR(value, value_if_error)", "Replaces an error with another value.", ""),
        "COUNT" to Copy("COUNT(value1, [value2], …)", "Counts cells containing numbers.", ""),
        "COUNTA" to Copy("COUNTA(value1, [value2], …)", "Counts non-empty cells.", ""),
        "COUNTIF" to Copy("COUNTIF(range, criterion)", "Counts cells matching one condition.", ""),
        "COUNTIFS" to Copy("COUNTIFS(criteria_range1, criterion1, …)", "Counts cells matching multiple conditions.", ""),
        "SUMIF" to Copy("SUMIF(range, criterion, [sum_range])", "Adds values matching one condition.", ""),
        "SUMIFS" to Copy("SUMIFS(sum_range, criteria_range1, criterion1, …)", "Adds values matching multiple conditions.", ""),
        "" to Copy("XLOOKUP(lookup_value, lookup_array, return_array, [if_not_found], [match_mode])", "Finds a value and returns the corresponding result.", ""),
        "" to Copy("VLOOKUP(lookup_value, table_array, column_index, [range_lookup])", "Looks down the first column of a table.", ""),
        "HLOOKUP" to Copy("HLOOKUP(lookup_value, table_array, row_index, [range_lookup])", "Looks across the first row of a table.", ""),
        "INDEX" to Copy("INDEX(reference, row, [column])", "Returns a value at a row and column.", ""),
        "MATCH" to Copy("MATCH(lookup_value, lookup_array, [match_type])", "Returns the position of a matching value.", ""),
        "MAX" to Copy("MAX(number1, [number2], …)", "Returns the largest value.", ""),
        "MIN" to Copy("MIN(number1, [number2], …)", "Returns the smallest value.", ""),
        "ROUND" to Copy("ROUND(number, digits)", "Rounds to a specified number of digits.", ""),
        "CONCAT" to Copy("CONCAT(text1, [text2], …)", "Joins text values together.", ""),
        "TEXTJOIN" to Copy("TEXTJOIN(delimiter, ignore_empty, text1, …)", "Joins text using a delimiter.", ""),
        "LEFT" to Copy("LEFT(text, [characters])", "Returns characters from the start of text.", ""),
        "RIGHT" to Copy("RIGHT(text, [characters])", "Returns characters from the end of text.", "Lấy ký tự từ cuối chuỗi."),
        "MID" to Copy("MID(text, start, characters)", "Returns characters from the middle of text.", "Lấy ký tự ở giữa chuỗi."),
        "TODAY" to Copy("TODAY()", "Returns today's date.", ""),
        "NOW" to Copy("NOW()", "Returns the current date and time.", ""),
        "DATE" to Copy("DATE(year, month, day)", "Builds a date from year, month, and day.", "Tạo ngày từ năm, tháng và ngày."),
        "SUBTOTAL" to Copy("SUBTOTAL(function_number, reference1, …)", "Calculates a subtotal for a list or filtered range.", "Tính tổng phụ cho danh sách hoặc vùng đã lọc."),
        "SUMPRODUCT" to Copy("SUMPRODUCT(array1, [array2], …)", "Multiplies arrays and returns their sum.", ""),
        "" to Copy("PMT(rate, periods, present_value, [future_value], [type])", "Calculates a periodic loan payment.", ""),
    )

    // Space-separated NAME:minArgs:maxArgs entries per category.
    private val groupSpecs = mapOf(
        FormulaFunctionCategory.MATH to "ABS:1:1 AVERAGE:1:255 AVERAGEIF:2:3 AVERAGEIFS:3:255 CEILING:1:2 COS:1:1 COUNT:1:255 COUNTA:1:255 COUNTBLANK:1:1 COUNTIF:2:2 COUNTIFS:2:255 EXP:1:1 FLOOR:1:2 INT:1:1 LN:1:1 LOG:1:2 LOG10:1:1 MAX:0:255 MIN:0:255 MOD:2:2 PI:0:0 POWER:2:2 PRODUCT:1:255 RAND:0:0 RANDBETWEEN:2:2 ROUND:2:2 ROUNDDOWN:2:2 ROUNDUP:2:2 SIGN:1:1 SIN:1:1 SQRT:1:1 SUBTOTAL:2:255 SUM:0:255 SUMIF:2:3 SUMIFS:3:255 SUMPRODUCT:1:255 TAN:1:1 TRUNC:1:2",
        FormulaFunctionCategory.LOGIC to "AND:1:255 FALSE:0:0 IF:2:3 IFERROR:2:2 IFNA:2:2 IFS:2:255 NOT:1:1 OR:1:255 SWITCH:3:255 TRUE:0:0 XOR:1:255",
        FormulaFunctionCategory.LOOKUP to "CHOOSE:2:255 COLUMN:0:1 COLUMNS:1:1 HLOOKUP:3:4 INDEX:2:3 INDIRECT:1:2 LOOKUP:2:3 MATCH:2:3 OFFSET:3:5 ROW:0:1 ROWS:1:1 VLOOKUP:3:4 XLOOKUP:3:5",
        FormulaFunctionCategory.TEXT to "CHAR:1:1 CODE:1:1 CONCAT:1:255 CONCATENATE:1:255 EXACT:2:2 FIND:2:3 LEFT:1:2 LEN:1:1 LOWER:1:1 MID:3:3 PROPER:1:1 REPLACE:4:4 REPT:2:2 RIGHT:1:2 SEARCH:2:3 SUBSTITUTE:3:4 T:1:1 TEXT:2:2 TEXTJOIN:3:255 TRIM:1:1 UPPER:1:1 VALUE:1:1",
        FormulaFunctionCategory.DATE to "DATE:3:3 DATEDIF:3:3 DATEVALUE:1:1 DAY:1:1 DAYS:2:2 EDATE:2:2 EOMONTH:2:2 HOUR:1:1 MINUTE:1:1 MONTH:1:1 NOW:0:0 SECOND:1:1 TIME:3:3 TIMEVALUE:1:1 TODAY:0:0 WEEKDAY:1:2 YEAR:1:1",
        FormulaFunctionCategory.FINANCIAL to "CUMIPMT:6:6 CUMPRINC:6:6 FV:3:5 IPMT:4:6 IRR:1:2 ISBLANK:1:1 ISERR:1:1 ISERROR:1:1 ISLOGICAL:1:1 ISNA:1:1 ISNUMBER:1:1 ISTEXT:1:1 NA:0:0 NPER:3:5 NPV:2:255 PMT:3:5 PPMT:4:6 PV:3:5 RATE:3:6 XIRR:2:3 XNPV:3:3",
        FormulaFunctionCategory.STATISTICAL to "LARGE:2:2 MAXIFS:3:255 MEDIAN:1:255 MINIFS:3:255 MODE:1:255 RANK:2:3 SMALL:2:2 STDEV:1:255 STDEVP:1:255 VAR:1:255 VARP:1:255",
    )

    /**
     * Parses every category string and sorts the combined specs alphabetically by name. It reads
     * `copies` and `groupSpecs` at object initialization, so both must stay declared above it.
     */
    val all: List<FormulaFunctionSpec> = groupSpecs.flatMap { (category, raw) ->
        raw.split(" ").map { token ->
            val (name, minArgs, maxArgs) = token.split(":")
            // Each field below falls back to generated text on its own when no Copy exists for
            // this name. A Copy that does exist supplies all three text fields.
            val copy = copies[name]
            FormulaFunctionSpec(
                name = name,
                minArgs = minArgs.toInt(),
                maxArgs = maxArgs.toInt(),
                category = category,
                signature = copy?.signature ?: genericSignature(name, minArgs.toInt(), maxArgs.toInt()),
                descriptionEn = copy?.en ?: genericDescription(category, false),
                descriptionVi = copy?.vi ?: genericDescription(category, true),
            )
        }
    }.sortedBy { it.name }

    // Builds a placeholder signature from the argument counts when no hand-written one exists.
    private fun genericSignature(name: String, minArgs: Int, maxArgs: Int): String = when {
        // Zero-argument functions come first. For example, PI:0:0 gives "PI()".
        maxArgs == 0 -> "$name()"
        // For fixed counts up to four, it writes one placeholder per argument. MOD:2:2 gives
        // "MOD(value1, value2)". CUMIPMT:6:6 exceeds four and falls through to the generic form.
        minArgs == maxArgs && minArgs <= 4 -> "$name(${(1..minArgs).joinToString(", ") { "value$it" }})"
        // Applies to functions that accept up to 255 arguments. It lists the first min(3, minArgs)
        // required placeholders.
        maxArgs == 255 -> "$name(${(1..minOf(3, minArgs)).joinToString(", ") { "value$it" }}" + ""
        else -> "$name(value1, [value2], …)"
    }

    /**
     * The `when` blocks cover every category with no else branch, so adding a category forces an
     * update here. `viet` selects the Vietnamese branch.
     */
    private fun genericDescription(category: FormulaFunctionCategory, viet: Boolean): String = if (viet) {
        when (category) {
            FormulaFunctionCategory.MATH -> ""
            FormulaFunctionCategory.LOGIC -> ""
            FormulaFunctionCategory.LOOKUP -> ""
            FormulaFunctionCategory.TEXT -> ""
            // Used, for example, for DATEDIF and EDATE, which have no hand-written Copy.
            FormulaFunctionCategory.DATE -> "Hàm ngày và thời gian."
            FormulaFunctionCategory.FINANCIAL -> ""
            FormulaFunctionCategory.STATISTICAL -> ""
        }
    } else {
        when (category) {
            // Used, for example, for ABS:1:1, which has no hand-written Copy.
            FormulaFunctionCategory.MATH -> "Math and aggregation function."
            FormulaFunctionCategory.LOGIC -> "Logical and conditional function."
            FormulaFunctionCategory.LOOKUP -> "Lookup and reference function."
            FormulaFunctionCategory.TEXT -> "Text processing function."
            FormulaFunctionCategory.DATE -> "Date and time function."
            // The FINANCIAL group also contains the IS* and NA functions, so this text covers both
            // kinds.
            FormulaFunctionCategory.FINANCIAL -> "Financial or value-information function."
            FormulaFunctionCategory.STATISTICAL -> "Statistical function."
        }
    }

    /**
     * Must stay below `all`. Otherwise `all` would still be unset when this map is built during
     * object initialization.
     */
    private val byName = all.associateBy { it.name }

    /**
     * Uppercases the query, so "vlookup" finds VLOOKUP. Kotlin's uppercase() ignores the device
     * locale, so Turkish-style casing cannot change the lookup. Returns null for unknown names.
     */
    fun find(name: String): FormulaFunctionSpec? = byName[name.uppercase()]
    /**
     * Unlike find(), this does no case conversion, so the name must already be uppercase. Position
     * 0 (SUM) scores 420 and position 21 (SUBTOTAL) scores 420 − 84 = 336. Unlisted names use 80
     * and score 420 − 320 = 100, so every listed name ranks above every unlisted one.
     */
    fun popularity(name: String): Int = 420 - ((popular[name] ?: 80) * 4)
}
