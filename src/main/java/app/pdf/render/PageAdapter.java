package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.editor.GuardedExecutor;
import app.task.TaskRunner;
import app.task2.BaseTask;

import com.briteto.pdf.PdfCore;
import com.briteto.pdf.viewer.DocumentActivity;

/**
 * Supplies the document view with one {@link PdfPageView} per page of the open document. A page
 * view is made the size of the document view and loads its page at the page's size in points;
 * page views that scrolled away are reused for other pages. All page views share two full-view
 * bitmaps for the zoomed (high resolution) rendering of the page on screen, so zooming costs no
 * allocation per page.
 */
public final class PageAdapter extends BaseAdapter {
    public final DocumentActivity activity;
    public final AnnotationSession document;
    public final TaskRunner formActionRunner;
    public final GuardedExecutor editExecutor;
    /** Page sizes in points, read from the engine once per page. */
    public final SparseArray<PointF> pageSizes = new SparseArray<>();
    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    /** The queues its page views' renders go through (BaseTask's); edits cancel their loads. */
    public final Object queues = BaseTask.QUEUES;

    public PageAdapter(DocumentActivity activity, AnnotationSession document, TaskRunner formActionRunner,
            GuardedExecutor editExecutor) {
        this.activity = activity;
        this.document = document;
        this.formActionRunner = formActionRunner;
        this.editExecutor = editExecutor;
    }

    @Override
    public int getCount() {
        AnnotationSession doc = document;
        return doc != null && doc.isReady() ? doc.pageCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The size of page {@code position} in points (1/72 inch), as the engine reports it; a page
     * the engine cannot measure counts as US Letter (612 x 792).
     */
    public PointF pageSize(int position) {
        PointF size = pageSizes.get(position);
        if (size == null) {
            PdfCore core = ((AnnotationEditor) document).pdfCore;
            float width = core.pageWidth(position);
            float height = core.pageHeight(position);
            size = width > 0f && height > 0f ? new PointF(width, height) : new PointF(612f, 792f);
            pageSizes.put(position, size);
        }
        return size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Point viewport = new Point(Math.max(1, parent.getWidth()), Math.max(1, parent.getHeight()));
        // The shared buffers follow the document view's size; a rotation replaces them.
        if (frontBitmap == null || frontBitmap.getWidth() != viewport.x || frontBitmap.getHeight() != viewport.y) {
            frontBitmap = Bitmap.createBitmap(viewport.x, viewport.y, Bitmap.Config.ARGB_8888);
            backBitmap = Bitmap.createBitmap(viewport.x, viewport.y, Bitmap.Config.ARGB_8888);
        }
        PdfPageView pageView;
        if (convertView instanceof PdfPageView) {
            pageView = (PdfPageView) convertView;
            pageView.setViewportBuffers(viewport, frontBitmap, backBitmap);
        } else {
            pageView = new PdfPageView(activity, document, viewport, frontBitmap, backBitmap);
            pageView.setFormActionDispatcher(formActionRunner);
            pageView.setDocumentMutationDispatcher(editExecutor);
        }
        pageView.loadPage(position, pageSize(position), convertView == pageView);
        return pageView;
    }

    /** Forgets the page sizes and the shared buffers when the viewer closes, so they can be collected. */
    public void release() {
        pageSizes.clear();
        frontBitmap = null;
        backBitmap = null;
    }
}
