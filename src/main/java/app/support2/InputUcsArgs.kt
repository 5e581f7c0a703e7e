package app.support2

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
 */
class InputUcsArgs {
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
