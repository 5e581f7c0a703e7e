package app.pdf.render;

import com.briteto.pdf.viewer.DocumentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Called by the native ad slot at the end of the document when its size changes. The document
 * view lays its end content out again, so the slot is placed with its new height.
 */
public final class SlotMetricsListener implements Function0<Unit> {
    public final DocumentActivity activity;

    public SlotMetricsListener(DocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        PdfViewBase view = activity.docView;
        if (view != null) {
            view.requestLayout();
        }
        return Unit.INSTANCE;
    }
}
