package fontassist

/** One installed font face: its family name and the file that holds it. */
data class InstalledFontFace(@JvmField val name: String, @JvmField val path: String)
