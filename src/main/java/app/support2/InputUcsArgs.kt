package app.support2

import android.content.Context
import app.font.CachedFontFile
import app.jaldetro.engine.AssetFontSource
import app.jaldetro.engine.EzPdfEditorEngine
import fonts.FontPackStore
import java.io.File

/**
 * Bag of arguments handed from a caller to a worker; each caller fills the fields its worker
 * reads and the worker casts them back.
 *
 * For the hash-tree helpers in reflow.ReflowUtils: [key] is the public seed (ByteArray),
 * [hash] the hashing.HashFunction and [params] the params.ParamSpec.
 *
 * For an open PDF (app.pdf.render.AnnotationEditor's services): [manager] the
 * app.analytics.PdfAnnotationManager, [forms] the app.history.PdfFormWidgets, [store] the
 * history.AnnotationStore and [types] the form edit history.
 *
 * For the PDF text editor engine's glyph fallback (ui.view.createFontManager): [faces] the font
 * keys already registered, [scanned] whether the device fonts were tried, [engine] and [context];
 * the engine calls [loadGlyph] when a page refuses a character for want of a glyph.
 */
class InputUcsArgs() {
    @JvmField
    var faces: MutableSet<String>? = null

    @JvmField
    var scanned: BooleanArray? = null

    @JvmField
    var engine: EzPdfEditorEngine? = null

    @JvmField
    var context: Context? = null

    constructor(faces: MutableSet<String>, scanned: BooleanArray, engine: EzPdfEditorEngine, context: Context) : this() {
        this.faces = faces
        this.scanned = scanned
        this.engine = engine
        this.context = context
    }

    /**
     * Registers a face that may draw [codePoint] with the engine, so the refused edit can be tried
     * again; true when one was registered. The bundled face for the character's script comes
     * first (Hebrew gives fonts/NotoSerifHebrew-Regular.otf); after that, once per engine, every
     * font file in /system/fonts. Faces already in [faces] are not registered twice.
     */
    fun loadGlyph(codePoint: Int): Boolean {
        val engine = engine ?: return false
        val faces = faces ?: return false
        val text = String(Character.toChars(codePoint))
        val asset = FontPackStore.fontAssetFor(text, 0, text.length)
        val ctx = context
        if (asset != null && ctx != null && faces.add(asset)) {
            if (engine.registerFont(AssetFontSource(ctx, asset), -1)) return true
        }
        val scanned = scanned ?: return false
        if (scanned[0]) return false
        scanned[0] = true
        var registered = false
        val files = File("/system/fonts").listFiles() ?: return false
        for (file in files.sortedBy { it.name }) {
            val name = file.name.lowercase()
            if (!name.endsWith(".ttf") && !name.endsWith(".otf") && !name.endsWith(".ttc")) continue
            if (!faces.add("file:" + file.absolutePath)) continue
            if (engine.registerFont(CachedFontFile(file), -1)) registered = true
        }
        return registered
    }

    @JvmField
    var key: Any? = null

    @JvmField
    var hash: Any? = null

    @JvmField
    var params: Any? = null

    @JvmField
    var manager: Any? = null

    @JvmField
    var forms: Any? = null

    @JvmField
    var store: Any? = null

    @JvmField
    var types: Any? = null
}
