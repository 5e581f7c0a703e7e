// Stand-in for the MuPDF viewer demo classes (com.artifex.mupdfdemo), which no registry serves and whose
// native MuPDF library cannot load here: the reader's listener.
package com.artifex.mupdfdemo;

/** Hears what happens in a MuPDFReaderView. */
public interface MuPDFReaderViewListener {
    /** The document was moved (scrolled or flung). */
    void onDocMotion();

    /** A tap landed on {@code item}. */
    void onHit(Hit item);

    /** Page {@code i} (from 0) is now the one shown. */
    void onMoveToChild(int i);

    /** A tap landed on the page area outside any link or widget. */
    void onTapMainDocArea();
}
