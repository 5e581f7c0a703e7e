package ui;

import app.editor.DeferredEditTask;
import app.editor.FinishOnce;
import app.editor.SetFieldsTask;
import app.pdf.render2.SignPadView;
import app.pdf.render2.SignToolController;

/**
 * A step run later (posted to a view or a queue) for one owner; the kind says whose:
 * <ul>
 * <li>12, FinishOnce's timeout: a queue drain that did not end in time finishes its waiter with
 * result 3 (failed). FinishOnce takes it off the view once it finished another way.</li>
 * <li>14, after SetFieldsTask handed the pack fonts to the engine: the tap that needed them
 * resumes editing the block, as DeferredEditTask does.</li>
 * <li>2, the sign tool's pending placement, run once the image is down on the page: the hint bar
 * goes and the pad no longer shows a tool as active.</li>
 * </ul>
 * Any kind not written here throws, so a missing branch shows instead of doing nothing.
 */
public final class DeferredStep implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredStep(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                SignToolController controller = (SignToolController) target;
                controller.removePlaceBar();
                SignPadView pad = controller.toolView;
                if (pad != null) {
                    pad.setActiveTool(-1);
                }
                break;
            }
            case 12:
                ((FinishOnce) target).finish(3);
                break;
            case 14: {
                SetFieldsTask task = (SetFieldsTask) target;
                new DeferredEditTask(task.owner, task.block, task.x, task.y).run();
                break;
            }
            default:
                throw new UnsupportedOperationException("DeferredStep kind " + kind);
        }
    }
}
