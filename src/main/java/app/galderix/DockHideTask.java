/*
 * Runs a deferred dock update: action 0 asks the presenter to refresh, and any other code hides
 * the dock.
 */
package app.galderix;

import com.syromex.pdf.editor.ui.features.text.RteDock;

public final class DockHideTask implements Runnable {
    public final int action;
    public final RteDock dock;

    public DockHideTask(RteDock dock, int action) {
        this.action = action;
        this.dock = dock;
    }

    

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                DockListener listener = dock.listener;
                if (listener != null) {
                    ((RteDockPresenter) listener).refresh();
                }
                break;
            }
            default: {
                RteDock dock2 = dock;
                // The dock moves back to startTranslationY before hidePanel runs. The session is
                // told the dock is hidden only when a listener is set.
                dock2.setTranslationY(dock2.startTranslationY);
                
                dock2.hidePanel();
                DockListener listener = dock2.listener;
                if (listener != null) {
                    ((RteDockPresenter) listener).host.session.onDockHidden();
                }
            }
        }
    }
}
