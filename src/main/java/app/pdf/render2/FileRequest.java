package app.pdf.render2;

import android.content.Context;

/**
 * One opening of the sign tool's picker sheet: which tool controller asked, where on the page the
 * picked or drawn image is to be placed ({@link #anchorX}, {@link #anchorY}), the hint shown
 * while placing it ({@link #colorValue}, a string resource), and the storage subfolder the
 * images of this kind live in ({@link #subdirName}: "signature" or "initials"). The picker, the
 * drawing pad and the image import all carry it, so a finished image goes back to the same
 * controller and spot.
 */
public final class FileRequest {
    public final SignToolController toolController;
    public final float anchorX;
    public final float anchorY;
    /** The placement hint's string resource, passed on to SignToolController.beginPlacement. */
    public final int colorValue;
    public final String subdirName;
    public final String title;
    public final Context context;

    public FileRequest(SignToolController toolController, float anchorX, float anchorY, int messageRes,
            String subdirName, String title, Context context) {
        this.toolController = toolController;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.colorValue = messageRes;
        this.subdirName = subdirName;
        this.title = title;
        this.context = context;
    }
}
