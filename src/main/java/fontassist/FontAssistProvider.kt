package fontassist

import android.content.Context

/**
 * Where the PDF editor gets fonts it lacks: which families can be downloaded, which faces are
 * already installed, and the download itself.
 */
interface FontAssistProvider {

    /** True when [family] can be fetched from the font service. */
    fun isDownloadable(family: String): Boolean

    /** Every installed face, one entry per file. */
    fun installedFaces(): List<InstalledFontFace>

    /** Starts fetching [family]; [callback] hears how it ended. */
    fun download(context: Context, family: String, callback: FontDownloadCallback)
}
