package chrome;

import com.briteto.pdf.edit.EzPdfEditorPage;

import app.jaldetro.engine.PageEdit;

/**
 * A callback object several owners build with three values and a kind; the kind says whose and
 * what it does. The kinds written here:
 * <ul>
 * <li>15, from app.editor.InsertImageTask: the "insertImage" page edit. first is a one-slot int
 * array that receives the new block's index (-1 when the page refused), second the image file's
 * path, third the target rect in page points {left, top, right, bottom}.</li>
 * </ul>
 * The other kinds (12 native ad loaded, 16, 20, 21) belong to their own callers' parts and are
 * added with them.
 */
public final class DispatchingCallback implements PageEdit {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DispatchingCallback(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    /** Kind 15: inserts the image and reports the new block's index; true when one was made. */
    @Override
    public boolean apply(EzPdfEditorPage page) {
        int[] newBlock = (int[]) first;
        newBlock[0] = page.insertImage((String) second, (float[]) third);
        return newBlock[0] >= 0;
    }
}
