package handlers

/** Takes the annotations loaded for a document's [key] (see records.AnnotationStore). */
interface AnnotationHandler {
    fun handle(key: String?, annotations: List<Any?>?)
}
