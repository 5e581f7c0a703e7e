package dispatch;

import android.view.ViewGroup;

import app.dispatch.ChromePanel;
import app.dispatch.ReaderAction;
import app.pdf.render.ViewerActionHandler;
import app.sheet.SheetFactory;

/**
 * A reader mode's tool (the comment tool): attached to the reader's containers when its mode is
 * entered, offered the back key, asked to finish pending work before the mode is left, and
 * detached afterwards. It is the panel of its mode ({@link ChromePanel}): the mode switch attaches
 * it with the viewer's actions and sheet factory, and back reaches {@link #onBackPressed}.
 */
public interface ToolController extends ChromePanel {

    /** True when the tool used the back key (closed a popup or note of its own). */
    boolean onBackPressed();

    /** Removes from both containers what {@link #attach} put there and forgets the host. */
    void detach(ViewGroup toolbarRoot, ViewGroup contentRoot);

    /** Calls {@code callback} once the tool's pending work is sent (true) or could not be (false). */
    void finishWhenIdle(HideLoadingRunnable callback);

    /** Shows the tool in the reader's containers, working for {@code handler}; popups open through {@code provider}. */
    void attach(ViewerActionHandler handler, ViewGroup contentRoot, ViewGroup toolbarRoot, SheetFactory provider);

    /** The reader mode this tool serves. */
    ReaderAction mode();

    /** The mode switch's attach: {@code host} is the viewer's actions, {@code sheets} its sheet factory. */
    @Override
    default void attach(Object host, ViewGroup panelContainer, ViewGroup toolContainer, Object sheets) {
        attach((ViewerActionHandler) host, panelContainer, toolContainer, (SheetFactory) sheets);
    }

    /** Back goes to the tool first. */
    @Override
    default boolean handleBack() {
        return onBackPressed();
    }

    /** A tool re-reads nothing after an undo or redo: the pages show the document's state. */
    @Override
    default void refresh() {
    }
}
