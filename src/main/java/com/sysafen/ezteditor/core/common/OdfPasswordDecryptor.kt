package com.sysafen.ezteditor.core.common

import java.io.StringReader
import org.xml.sax.InputSource

/**
 * Support for password-protected OpenDocument files. Their META-INF/manifest.xml is parsed with
 * [EntityResolverDispatcher] selector 0, which routes every external entity here, so a crafted
 * manifest can't make the parser read local files or the network.
 */
object OdfPasswordDecryptor {
    /** An empty source for any external entity the manifest declares. */
    @JvmStatic
    fun resolveExternalEntity(publicId: String?, systemId: String?): InputSource = InputSource(StringReader(""))
}
