package chrome;

import app.style.PendingUpdate;
import app.style.StyleController;
import app.style.StylePanel;
import app.style.StyleToolbar;

/**
 * Dismissal of a sheet the chrome docked, told apart by {@link #kind}:
 * <ul>
 * <li>18: a {@link StyleController}'s style panel ({@link #panel}) closed. Its
 * {@link PendingUpdate} runs (it does nothing once the panel's value was committed), the
 * controller forgets the panel, and its popup toolbar, hidden while the panel was open, shows
 * again. A panel the controller has already replaced changes nothing.</li>
 * </ul>
 */
public final class DockedSheetDismissListener implements DismissListener {
    public final Object owner;
    public final Object task;
    public final Object panel;
    public final int kind;

    public DockedSheetDismissListener(Object owner, Object task, Object panel, int kind) {
        this.owner = owner;
        this.task = task;
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onDismiss(int reason) {
        switch (kind) {
            case 18: {
                StyleController controller = (StyleController) owner;
                if (controller.optionsPanel != (StylePanel) panel) {
                    return;
                }
                ((PendingUpdate) task).run();
                controller.optionsPanel = null;
                controller.dismissHandle = null;
                controller.pendingUpdate = null;
                controller.debounce = null;
                StyleToolbar bar = controller.popupBar;
                if (bar != null) {
                    bar.setVisibility(android.view.View.VISIBLE);
                }
                return;
            }
            default:
                throw new IllegalStateException("DockedSheetDismissListener: no kind " + kind);
        }
    }
}
