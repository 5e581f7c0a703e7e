package photoeditor

import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity

// Supplies the activity's view-model factory (0), view-model store (1) or creation extras (any other kind).
class ActivityViewModelSource(
    private val activity: PhotoEditorWBActivity,
    private val kind: Int
) : Function0<Any> {
    /**
     * Evaluated on every call, so each lookup reads the activity again instead of a cached value.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
