package com.sysafen.ezteditor.feature.formatconvert

/**
 * Implemented by the fragment or activity hosting the format conversion screens, which owns
 * leaving the flow and handing converted files to viewers or the share sheet.
 */
interface FormatConvertNavigator {
    /** Leaves the conversion flow. */
    fun closeFormatConversion()

    /** Opens one converted file in the app's viewer for its type. */
    fun openConvertedFile(result: FormatConvertResult)

    fun shareConvertedFile(result: FormatConvertResult)

    /** Shares several converted files at once (batch conversion). */
    fun shareConvertedFiles(results: List<FormatConvertResult>)
}
