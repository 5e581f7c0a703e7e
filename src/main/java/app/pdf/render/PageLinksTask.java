package app.pdf.render;

import android.os.AsyncTask;

import app.pdf.model.PdfLink;

/**
 * Reads what a page view needs beside its image, off the main thread, once the page is loaded:
 * kind 1 reads the page's links, which the overlay outlines while link highlighting is on. The
 * result is dropped when the view shows another page by then.
 */
public final class PageLinksTask extends AsyncTask<Void, Void, PdfLink[]> {
    public final PdfPageView view;
    public final int kind;
    public final int page;

    public PageLinksTask(PdfPageView view, int kind) {
        this.view = view;
        this.kind = kind;
        this.page = view.pageIndex;
    }

    @Override
    protected PdfLink[] doInBackground(Void... params) {
        AnnotationEditor editor = (AnnotationEditor) view.pdfEngine;
        if (editor == null || editor.closed || isCancelled()) {
            return null;
        }
        return editor.pdfCore.getPageLinks(page);
    }

    @Override
    protected void onPostExecute(PdfLink[] links) {
        if (view.linksTask == this) {
            view.linksTask = null;
        }
        if (links != null && view.pageIndex == page) {
            view.pageLinks = links;
            view.invalidateOverlay();
        }
    }
}
