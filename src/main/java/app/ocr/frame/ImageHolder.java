/*
 * Holds one HideLoadingRunnable in a final field set at construction.
 */
package app.ocr.frame;

public final class ImageHolder {
    public final HideLoadingRunnable ref;

    public ImageHolder(HideLoadingRunnable runnable) {
        this.ref = runnable;
    }
}
