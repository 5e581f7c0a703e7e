package reader;

import android.view.ViewGroup;

import app.dispatch.ChromePanel;
import app.dispatch.ReaderAction;
import app.pdf.render.ViewerActionHandler;
import app.sheet.SheetFactory;

/**
 * A reader mode's tool set (the draw tools): activated in the reader's workspace and menu
 * containers when its mode is entered, asked whether its panel is still up, and deactivated when
 * the mode is left. It is the panel of its mode ({@link ChromePanel}): the mode switch's attach and
 * detach activate and deactivate it, and back closes its style panel.
 */
public interface ModeProvider extends ChromePanel {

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

    /** The mode switch's attach: {@code host} is the viewer's actions, {@code sheets} its sheet factory. */
    @Override
    default void attach(Object host, ViewGroup panelContainer, ViewGroup toolContainer, Object sheets) {
        activate((ViewerActionHandler) host, panelContainer, toolContainer, (SheetFactory) sheets);
    }

    @Override
    default void detach(ViewGroup panelContainer, ViewGroup toolContainer) {
        deactivate(panelContainer, toolContainer);
    }

    /** Back closes the style panel while one is shown (isActive hides it and tells whether it was). */
    @Override
    default boolean handleBack() {
        return isActive();
    }

    @Override
    default void refresh() {
    }
}
