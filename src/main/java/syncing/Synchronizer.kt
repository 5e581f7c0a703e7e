package syncing

import annotation.AnnotationSpec

/**
 * What the save edit of a finished ink stroke (queued by app.ink.InkAnnotationController) works
 * on: [store] takes the stroke's annotation, and [listener], when there is one, hears that the
 * annotations changed so the page is drawn again. These are the ink controller's parts; this
 * class gives them their shape until that controller builds.
 */
class Synchronizer(@JvmField val store: Store, @JvmField val listener: Listener?) {

    /** Takes annotations into the document. */
    fun interface Store {
        /** Adds [record]; true when it was accepted. */
        fun insert(record: AnnotationSpec): Boolean
    }

    /** Hears about changes of the annotations. */
    fun interface Listener {
        fun onChanged()
    }
}
