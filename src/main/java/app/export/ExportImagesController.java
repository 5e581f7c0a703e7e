package app.export;

import android.view.ViewGroup;

import app.dispatch.CallbackDispatcher;
import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.pdf.render.ViewerActionHandler;
import app.sheet.SheetFactory;
import chrome.BottomSheetPanel;
import dispatch.HideLoadingRunnable;
import dispatch.ToolController;

public final class ExportImagesController implements ToolController, PasswordCancelListener {
    public BottomSheetPanel host;
    public FrameData view;
    public PdfController callback;
    public ViewerActionHandler documentActivity;

    @Override
    public void attach(ViewerActionHandler activity, ViewGroup frontLayer, ViewGroup backLayer, SheetFactory binder) {
        this.documentActivity = activity;
        // Both layers are cleared first, so views from the previous mode do not remain under the
        // sheet.
        frontLayer.removeAllViews();
        backLayer.removeAllViews();

        final FrameData sheetView = new FrameData(frontLayer.getContext());
        sheetView.setListener(this);
        this.view = sheetView;
        // The returned host is kept so back presses and the export flow can dismiss the sheet.
        this.host = binder.show(sheetView, new CallbackDispatcher(28, this, sheetView));
    }

    @Override
    public void detach(ViewGroup frontLayer, ViewGroup backLayer) {
        frontLayer.removeAllViews();
        backLayer.removeAllViews();
        // The More sheet leaves with the mode (reason 2: its work is done).
        if (this.host != null) {
            this.host.dismiss(2);
        }
        // With host cleared, onBackPressed returns false until the sheet is attached again.
        this.host = null;
        this.view = null;
        this.documentActivity = null;
    }

    @Override
    public ReaderAction mode() {
        return ReaderAction.MORE;
    }

    @Override
    public boolean onBackPressed() {
        // Back dismisses the sheet while it is shown. Otherwise false leaves the back press to the
        // caller.
        final BottomSheetPanel localHost = this.host;
        if (localHost == null) {
            return false;
        }
        localHost.dismiss(1);
        return true;
    }

    /** The More sheet keeps no pending work, so the mode can be left at once. */
    @Override
    public void finishWhenIdle(HideLoadingRunnable callback) {
        callback.complete(true);
    }
}
