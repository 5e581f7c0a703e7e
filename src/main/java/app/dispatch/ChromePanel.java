package app.dispatch;

/**
 * The panel of one reader mode as the viewer's chrome keeps it: attached and detached on mode
 * switches ({@link ModePanel}), offered the back key first, and refreshed after an undo or redo
 * changed what it lists.
 */
public interface ChromePanel extends ModePanel {

    /** True when the panel used the back key (closed a page or selection of its own). */
    boolean handleBack();

    /** Re-reads the document state the panel shows. */
    void refresh();
}
