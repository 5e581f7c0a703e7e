package app.sheet;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import chrome.BaseDialog;
import chrome.BottomSheetPanel;
import chrome.DismissListener;

/**
 * Shows a sheet embedded in the viewer chrome rather than over the whole window: the sheet's
 * content goes into a {@link BottomSheetPanel} docked at the bottom of the chrome's root. The
 * panel removes itself from the root when it finishes and then calls the dismiss listener once.
 * Outside the chrome, sheets go through {@code chrome.SheetOverlay.show} instead.
 */
public final class SheetFactory {
    /** The chrome's root, where panels are attached. */
    public final ViewGroup container;

    public SheetFactory(ViewGroup container) {
        this.container = container;
    }

    /**
     * Docks {@code content} in a new bottom panel and returns the panel, which the caller keeps
     * to dismiss it later. {@code listener} may be null.
     */
    public BottomSheetPanel show(BaseDialog content, DismissListener listener) {
        BottomSheetPanel panel = new BottomSheetPanel(container.getContext());
        panel.setFrame(content);
        panel.setOnDismissListener(listener);
        // Once slid away the panel finishes: it leaves the root and calls the listener.
        panel.setInternalDismissListener(reason -> panel.finish(reason, true));
        container.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return panel;
    }
}
