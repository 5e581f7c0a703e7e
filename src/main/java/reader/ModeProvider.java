package reader;

import android.view.ViewGroup;

import app.dispatch.ReaderAction;
import app.pdf.render.ViewerActionHandler;
import app.sheet.SheetFactory;

/**
 * A reader mode's tool set (the draw tools): activated in the reader's workspace and menu
 * containers when its mode is entered, asked whether its panel is still up, and deactivated when
 * the mode is left.
 */
public interface ModeProvider {

    /** The reader mode this tool set serves. */
    ReaderAction mode();

    /**
     * Puts the tools into {@code workspace} and {@code menu}, working for {@code actions}; style
     * panels open through {@code toolHost}.
     */
    void activate(ViewerActionHandler actions, ViewGroup workspace, ViewGroup menu, SheetFactory toolHost);

    /** True while the tool set's panel is shown. */
    boolean isActive();

    /** Removes from both containers what {@link #activate} put there. */
    void deactivate(ViewGroup workspace, ViewGroup menu);
}
