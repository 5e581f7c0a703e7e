package app.galderix;

/**
 * The listener of the rich-text dock (RteDock.listener): the presenter that applies the dock's
 * choices to the text being edited. The dock's click handlers cast it back to RteDockPresenter.
 */
public interface DockListener {
}
