package app.dispatch;

/**
 * A step of the viewer chrome's {@link PdfController} run later by the activity, told apart by
 * {@link #kind}. The top bar's back tap hands a pair to {@code DocumentActivity.runAfterSave}
 * while the mode has changes to save:
 * <ul>
 * <li>3, the save went through: the mode is left for VIEW (forms through their own finish path,
 * as the tap does when there is nothing to save) and taps are taken again.</li>
 * <li>0, the save failed or was refused: the mode stays and taps are taken again.</li>
 * </ul>
 */
public final class DeferredAction implements Runnable {
    public final PdfController controller;
    public final int kind;

    public DeferredAction(PdfController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                // Cleared first, so a tap made while the mode switches is handled normally.
                controller.leavePending = false;
                if ((ReaderAction) controller.modes.primary == ReaderAction.FORMS) {
                    controller.exitForms(ReaderAction.VIEW);
                } else {
                    controller.modes.switchMode(ReaderAction.VIEW);
                }
                return;
            case 0:
                controller.leavePending = false;
                return;
            default:
                throw new IllegalStateException("DeferredAction: no kind " + kind);
        }
    }
}
