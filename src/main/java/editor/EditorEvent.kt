package editor

/**
 * One-off things the photo editor's view model tells its screen (crop and filter pages of the
 * image-to-PDF flow): show a toast, ask before deleting, refresh a page. Sent through
 * [PhotoEditorViewModel.sendEvent] and handled once by the fragment collecting the event flow.
 */
sealed class EditorEvent {
    /** The page at [index] became the current one. */
    data class PageSelected(val index: Int) : EditorEvent()

    /** The pages changed outside the pager; rebind them. */
    object Refresh : EditorEvent()
}

/** The current page's crop corners were detected or changed: redraw them and switch to AI crop. */
object CornersUpdated : EditorEvent()

/** The current page's crop was copied to every page. */
object ApplyToAll : EditorEvent()

/** Ask the user before deleting the page at [index]. */
data class ConfirmDelete(val index: Int) : EditorEvent()

/** A page was deleted. */
object PageDeleted : EditorEvent()

/** The only page left cannot be deleted. */
object CannotDeleteLastPage : EditorEvent()

/** Removing a page would leave none, so nothing was removed. */
object EmptyPagesEvent : EditorEvent()

/** The page at [index] was removed. */
data class RemovedEvent(val index: Int) : EditorEvent()

/** Show [message] to the user as a short toast. */
data class ShowMessage(val message: String) : EditorEvent()
