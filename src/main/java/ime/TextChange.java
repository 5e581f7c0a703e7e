/*
 * Records one replacement: removedCount chars at start replaced by insertedText, together with the
 * full text as it was before.
 */
package ime;

public final class TextChange {
    public final int start;
    public final int removedCount;
    public final String insertedText;
    public final String previousText;     // text before the change

    public TextChange(String previousText, int start, int removedCount, String insertedText) {
        this.previousText = previousText;
        this.start = start;
        this.removedCount = removedCount;
        this.insertedText = insertedText;
    }
}
