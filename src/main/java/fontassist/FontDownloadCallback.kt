package fontassist

/**
 * Told about a font download started by [FontAssistProvider.download]; the editor's
 * implementation carries the block and dialog the download was started for.
 */
interface FontDownloadCallback
