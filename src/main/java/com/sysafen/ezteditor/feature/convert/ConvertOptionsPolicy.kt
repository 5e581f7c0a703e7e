/*
 * Maps an output format to its option group: sheet outputs use table options, document outputs use
 * document options, and only PPTX_IMAGE uses slide options.
 */
package com.sysafen.ezteditor.feature.convert

object ConvertOptionsPolicy {
    fun usesTableOptions(output: ConvertOutput): Boolean = output.usesSheetPipeline
    fun usesSlideOptions(output: ConvertOutput): Boolean = output == ConvertOutput.PPTX_IMAGE
    fun usesDocumentOptions(output: ConvertOutput): Boolean = output.usesDocumentPipeline
}
