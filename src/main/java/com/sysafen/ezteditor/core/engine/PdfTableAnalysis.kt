package com.sysafen.ezteditor.core.engine

import org.json.JSONObject

/** The tables [VdNative.pdfAnalyzeTables] found, in the order it reports them. */
data class PdfTableAnalysis(val tables: List<PdfTablePreview>) {
    companion object {
        /**
         * Reads the engine's JSON:
         * `{"tables":[{"index":0,"page":2,"number":1,"rows":4,"columns":3,"cells":[{"row":0,"col":0,"text":"Name"}]}]}`.
         * A missing index falls back to the table's position and a missing number to 1; malformed
         * JSON throws, so the caller reports the analysis as failed.
         */
        fun parse(json: String): PdfTableAnalysis {
            val root = JSONObject(json)
            val array = root.optJSONArray("tables") ?: return PdfTableAnalysis(emptyList())
            val tables = ArrayList<PdfTablePreview>(array.length())
            for (i in 0 until array.length()) {
                val t = array.getJSONObject(i)
                val cellArray = t.optJSONArray("cells")
                val cells = ArrayList<PdfTableCellPreview>()
                if (cellArray != null) {
                    for (j in 0 until cellArray.length()) {
                        val c = cellArray.getJSONObject(j)
                        cells += PdfTableCellPreview(c.optInt("row"), c.optInt("col"), c.optString("text"))
                    }
                }
                tables += PdfTablePreview(
                    index = t.optInt("index", i),
                    page = t.optInt("page"),
                    number = t.optInt("number", 1),
                    rows = t.optInt("rows"),
                    columns = t.optInt("columns"),
                    cells = cells,
                )
            }
            return PdfTableAnalysis(tables)
        }
    }
}
