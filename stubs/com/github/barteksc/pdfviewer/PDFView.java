// Stand-in for AndroidPdfViewer's view (com.github.barteksc.pdfviewer.PDFView), which needs the
// native Pdfium library: here only the view that layouts and bindings hold.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The PDF page view as a layout container; the app's callers use none of its members. */
public class PDFView extends RelativeLayout {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
