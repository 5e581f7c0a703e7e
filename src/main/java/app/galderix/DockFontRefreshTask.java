/*
 * Runs one step of refreshing the dock's font panel, picked by the action code. Code 0 posts a new
 * task with action 2 to the dock, 1 loads typefaces for the visible rows, 2 swaps the font panel
 * into the detail panel, and any other code rebuilds the font panel.
 */
package app.galderix;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syromex.pdf.editor.ui.features.text.RteDock;

public final class DockFontRefreshTask implements Runnable {
    public final int action;
    public final RteDock dock;

    public DockFontRefreshTask(RteDock dock, int action) {
        this.action = action;
        this.dock = dock;
    }


    @Override
    public final void run() {
        int type = action;
        final RteDock dock = this.dock;
        switch (type) {
            case 0:
                {
                    float[] presets = RteDock.LINE_SPACING_PRESETS;
                // Posting defers the swap until the dock's message queue reaches it on the UI
                // thread.
                dock.post(new DockFontRefreshTask(dock, 2));
                } 
                break;
            case 1:
                {
                    float[] presets = RteDock.LINE_SPACING_PRESETS;
                dock.loadVisibleTypefaces();
                }
                break;
                case 2: {
                final ViewGroup detailPanel = dock.detailPanel;
                // Because of the mode check, a swap that runs after the user has switched to
                // another panel leaves that panel's content alone.
                if ("font".equals(dock.currentMode)) {
                    detailPanel.removeAllViews();
                    detailPanel.addView(dock.getPanelForMode("font"), new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                }
                break;
            default:
                {
                    float[] presets = RteDock.LINE_SPACING_PRESETS;
                    dock.buildFontPanel();
                } 
                break;
        }
    }
}
