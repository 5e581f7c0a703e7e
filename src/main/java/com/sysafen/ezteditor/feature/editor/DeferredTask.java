/*
 * Wraps one of two deferred calls as a Runnable. The constructor used fixes kind, and run casts
 * target back to the matching type and passes page and count on.
 */
package com.sysafen.ezteditor.feature.editor;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final int page;
    public final Object target;
    public final int count;

    public DeferredTask(PdfReflowView target, int page, int count) {
        kind = 0;
        this.target = target;
        this.page = page;
        this.count = count;
    }

    /**
     * Kind 1: run hands page, this controller and count to ReadAloudController.onInitResult in
     * that order.
     */
    public DeferredTask(int page, ReadAloudController target, int count) {
        kind = 1;
        this.page = page;
        this.target = target;
        this.count = count;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The OCR progress update (runOcrRecognize's callback): posted to the label, skipped once destroyed.
                PdfReflowOcrRunKt.reportOcrProgress((PdfReflowView) target, page, count);
                return;
            default:
                ReadAloudController.onInitResult(page, (ReadAloudController) target, count);
                return;
        }
    }
}
