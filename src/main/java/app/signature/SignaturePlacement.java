package app.signature;

/**
 * Where a signature image picked from the gallery goes once it has been saved: the page and the
 * rectangle on it (page coordinates), and who inserts it there. DocumentActivity keeps one in its
 * {@code signatureImageCallback} while the picker (request code 10) is open and, when the picked
 * image was saved to the signature folder, asks {@link #target} to insert it.
 */
public final class SignaturePlacement {
    /** Inserts the saved signature into the page. */
    public final Target target;
    public final int pageIndex;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public SignaturePlacement(Target target, int pageIndex, float left, float top, float right, float bottom) {
        this.target = target;
        this.pageIndex = pageIndex;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** The side that puts the newest saved signature into a rectangle of a page. */
    public interface Target {
        void insertSignature(int pageIndex, float left, float top, float right, float bottom);
    }
}
