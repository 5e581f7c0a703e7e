package records

/**
 * The annotations of one document, handed on under its [key]: app.common.DispatchRunnable kind
 * 26 passes a loaded list to the [handler] (a handlers.AnnotationHandler).
 */
class AnnotationStore(@JvmField val key: Any?, @JvmField val handler: Any?)
