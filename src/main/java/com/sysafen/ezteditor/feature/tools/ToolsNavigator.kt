package com.sysafen.ezteditor.feature.tools

/**
 * Implemented by the fragment or activity hosting the tools screen (the home activity), which
 * opens the screen each tool leads to. Conversion tools pass the [ConversionRequest] the user
 * built.
 */
interface ToolsNavigator {
    fun openFilesFromTools()
    fun openImagesToPdfFromTools()
    fun openScannerFromTools()
    fun openAccountFromTools()
    fun openRecentFromTools()
    fun openHomeFromTools()
    fun openPdfDocumentConversion(request: ConversionRequest)
    fun openPdfSheetConversion(request: ConversionRequest)
    fun openPdfSlidesConversion(request: ConversionRequest)
    fun openOfficePdfConversion(request: ConversionRequest)
    fun openLegacyConversion(request: ConversionRequest)
    fun openOdfConversion(request: ConversionRequest)
    fun openHancomConversion(request: ConversionRequest)
    fun openSearchablePdfConversion(request: ConversionRequest)
    fun openBatchConversion(request: ConversionRequest)
}
