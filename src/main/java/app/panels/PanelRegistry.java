package app.panels;

import app.dispatch.ChromePanel;
import app.dispatch.ReaderAction;

import java.util.EnumMap;

/**
 * The panel of each reader mode, looked up by the mode: switching modes detaches the old mode's
 * panel and attaches the new one's, and back is offered to the current mode's panel.
 */
public final class PanelRegistry {
    /** Panel per mode; a mode without an entry has no panel. */
    public final EnumMap<ReaderAction, ChromePanel> panels = new EnumMap<>(ReaderAction.class);
}
