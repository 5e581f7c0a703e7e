package app.dispatch;

import chrome.SheetOverlay;

/**
 * What a panel opened from the reading top bar's menu (the outline drawer) reports its taps to:
 * the chrome's controller and the overlay the panel was shown in. A tap is honoured only while
 * that overlay is still the controller's open one ({@link PdfController#overlay}).
 */
public final class ViewMenuCallback {
    public final PdfController pdf;
    public final SheetOverlay panel;

    public ViewMenuCallback(PdfController pdf, SheetOverlay panel) {
        this.pdf = pdf;
        this.panel = panel;
    }
}
