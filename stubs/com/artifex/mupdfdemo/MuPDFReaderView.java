// Stand-in for the MuPDF viewer demo classes (com.artifex.mupdfdemo), which no registry serves and whose
// native MuPDF library cannot load here: the page view container and its settings.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.util.AttributeSet;

/** The reader view of PDF pages (see {@link ReaderView}). */
public class MuPDFReaderView extends ReaderView {
    public MuPDFReaderView(Context context) {
        super(context);
    }

    public MuPDFReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private MuPDFReaderViewListener listener;

    /** Tells {@code listener} of page changes, taps and motion from now on. */
    public void setListener(MuPDFReaderViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMoveToChild(int i) {
        if (listener != null) listener.onMoveToChild(i);
    }
}
