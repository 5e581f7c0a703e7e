package dispatch;

import android.view.ViewGroup;

import app.dispatch.ReaderAction;
import app.pdf.render.ViewerActionHandler;
import app.sheet.SheetFactory;

/**
 * A reader mode's tool (the comment tool): attached to the reader's containers when its mode is
 * entered, offered the back key, asked to finish pending work before the mode is left, and
 * detached afterwards.
 */
public interface ToolController {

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
}
