package history;

import app.util.CallbackRef;

/**
 * One page edit on the Pages tab's history stacks (app.editor.state.HistoryStack) as redo sees
 * it: the edit can be made again on the document and names the page to show afterwards.
 */
public interface PageEntry {

    /**
     * Makes the edit again on the document of {@code ref}'s navigator (an
     * app.pagenav.PageNavigator). False, with the document unchanged, when no document is open or
     * the engine refuses.
     */
    boolean applyTo(CallbackRef ref);

    /** The page the view shows once the edit is made again. */
    int pageIndex();
}
