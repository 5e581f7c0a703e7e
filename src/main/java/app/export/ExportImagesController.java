package app.export;

import android.view.ViewGroup;

import app.dispatch.CallbackDispatcher;
import app.dispatch.ModeHandler;
import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.pdf.render.ViewerActionHandler;
import chrome.SheetOverlay;
import sheets.BinderFactory;

public final class ExportImagesController implements ModeHandler, PasswordCancelListener {
    public SheetOverlay host;
    public FrameData view;
    public PdfController callback;
    public ViewerActionHandler documentActivity;

    @Override
    public void attach(ViewerActionHandler activity, ViewGroup frontLayer, ViewGroup backLayer, BinderFactory binder) {
        this.documentActivity = activity;
        // Both layers are cleared first, so views from the previous mode do not remain under the
        // sheet.
        frontLayer.removeAllViews();
        backLayer.removeAllViews();

        final FrameData sheetView = new FrameData(frontLayer.getContext());
        sheetView.setListener(this);
        this.view = sheetView;
        // The returned host is kept so back presses and the export flow can dismiss the sheet.
        this.host = binder.showSheet(sheetView, new CallbackDispatcher(28, this, sheetView));
    }

    @Override
    public void clear(ViewGroup frontLayer, ViewGroup backLayer) {
        frontLayer.removeAllViews();
        backLayer.removeAllViews();
        // With host cleared, handleBack returns false until the sheet is attached again.
        this.host = null;
        this.view = null;
        this.documentActivity = null;
    }

    @Override
    public ReaderAction mode() {
        return ReaderAction.MORE;
    }

    @Override
    public boolean handleBack() {
        // Back dismisses the sheet while it is shown. Otherwise false leaves the back press to the
        // caller.
        final SheetOverlay localHost = this.host;
        if (localHost == null) {
            return false;
        }
        localHost.dismiss(1);
        return true;
    }
}
