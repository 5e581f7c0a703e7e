package app.pdf.render;

import app.chrome.ChromePanel;

/**
 * Lets page views reach the viewer chrome's panel: its comment list (for a tapped comment's
 * details) and its sheet area (for a stamp's colour sheet).
 */
public final class ChromeHostBridge implements AnnotationActionCallback, app.stamp.StampSheetHost {
    public final ChromePanel host;

    public ChromeHostBridge(ChromePanel host) {
        this.host = host;
    }
}
