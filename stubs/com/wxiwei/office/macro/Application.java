// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.macro;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.wxiwei.office.java.awt.Rectangle;
import com.wxiwei.office.system.MainControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens an Office file into a view inside the given container. The engine is not available:
 * opening fails, the open-finish listeners hear {@link #RESULT_ERROR} on the main thread, and no
 * document view, page or picture ever exists.
 */
public class Application {
    /** Result told to open-finish listeners when the file could not be opened. */
    public static final int RESULT_ERROR = -1;

    public boolean showZoomingMsg = true;
    public boolean showPasswordDlg = true;
    public boolean showProgressBar = true;
    public boolean showFindDlg = true;
    public boolean showTXTEncodeDlg = true;
    private boolean popUpErrorDlg = true;
    private final List<OpenFileFinishListener> openListeners = new ArrayList<>();
    private final List<UpdateStatusListener> statusListeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public Application(Context context, ViewGroup container) {
    }

    public void setPopUpErrorDlg(boolean show) {
        popUpErrorDlg = show;
    }

    public void addOpenFileFinishListener(OpenFileFinishListener listener) {
        openListeners.add(listener);
    }

    /** Adds a listener of gestures on the document view; no view exists here, so none is told. */
    public void addTouchEventListener(TouchEventListener listener) {
    }

    public void addUpdateStatusListener(UpdateStatusListener listener) {
        statusListeners.add(listener);
    }

    /** Starts opening the file; it cannot be opened here, so this answers false. */
    public boolean openFile(String path) {
        main.post(() -> {
            for (OpenFileFinishListener listener : new ArrayList<>(openListeners)) {
                listener.onOpenFileFinish(RESULT_ERROR);
            }
        });
        return false;
    }

    /** The open document's view (Word, Presentation or ExcelView); null, as none is open. */
    public View getView() {
        return null;
    }

    /** The open document's control; null, as none is open. */
    public MainControl getMainControl() {
        return null;
    }

    public int getPagesCount() {
        return 0;
    }

    public int getSlidesCount() {
        return 0;
    }

    /** Size of a page counted from 1; null, as there is no page. */
    public Rectangle getPageSize(int page) {
        return null;
    }

    public Rectangle getSlideSize(int slide) {
        return null;
    }

    public Bitmap getPageToImage(int page) {
        return null;
    }

    public Bitmap getSlideToImage(int slide) {
        return null;
    }

    public Bitmap getDocThumbnail(int maxSize) {
        return null;
    }

    public void switchViewMode(int mode) {
    }

    public void setZoom(float zoom, int pointX, int pointY) {
    }

    public void setPageListViewMovingPosition(byte position) {
    }

    /** Searches the open document; nothing is open, so nothing is found. */
    public boolean find(String text) {
        return false;
    }

    public boolean findForward() {
        return false;
    }

    public boolean findBackward() {
        return false;
    }

    public void gotoPageDoc(int page, String path) {
    }

    public void gotoPagePPT(int slide) {
    }

    public void showSheet(int sheet) {
    }

    /** Closes the document and drops the listeners. */
    public void dispose() {
        openListeners.clear();
        statusListeners.clear();
    }
}
