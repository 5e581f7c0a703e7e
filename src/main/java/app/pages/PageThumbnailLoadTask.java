/*
 * Runnable with two jobs, chosen by kind, which each constructor fixes. Kind 0 is built by
 * PageThumbnailAdapter and run on the loader's executor; it renders a thumbnail through the
 * viewer's document session and posts a TaskRunnable carrying the bitmap to the registry's
 * handler. Kind 1 asks an EzPdfEditorEngine for the rectangles of a TextBlock and posts them to a
 * TextEditController task queue as an IndexedAction with id 9. owner, source and target are plain
 * Objects that run casts by kind, so each must hold the type its constructor accepted.
 */
package app.pages;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.ImageView;

import actions.IndexedAction;

import app.editor.TextEditController;

import app.jaldetro.engine.EzPdfEditorEngine;

import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationSession;
import app.pdf.render.ViewerActionHandler;

import app.support.MultiTaskHelper;

import app.tasks2.TaskRunnable;

import blocks.TextBlock;

import widgets.WidgetRegistry;

public final class PageThumbnailLoadTask implements Runnable {

    public final int kind;
    public final int width;
    public final int height;
    public final Object owner;
    public final Object target;
    public final Object source;

    public PageThumbnailLoadTask(WidgetRegistry widgetRegistry, PanelHandle source, int i, int i2, ImageView imageView) {
        this.kind = 0;
        this.owner = widgetRegistry;
        this.source = source;
        // For kind 0, PageThumbnailAdapter passes the page value here and the maximum pixel size
        // as height; both go unchanged to renderThumbnail.
        this.width = i;
        this.height = i2;
        this.target = imageView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Bitmap result = null;
                // source must also be a MultiTaskHelper whose target is a ViewerActionHandler, or
                // these casts throw.
                AnnotationSession session = ((ViewerActionHandler) ((MultiTaskHelper) (PanelHandle) source).target).activity.document;
                // A null session leaves result null, and the TaskRunnable is still posted.
                if (session != null) {
                    result = ((AnnotationEditor) session).pdfCore.renderThumbnail(width, height);
                }
                ((Handler)((WidgetRegistry) owner).handler).post(new TaskRunnable(this, false, result, 16));
                break;
            default:
                RectF[] rects = ((EzPdfEditorEngine)source).getBlockRects((TextBlock)target, width, height);
                ((TextEditController) owner).taskQueue.postTask(new IndexedAction(9, this, rects));
                break;
        }

    }

    public PageThumbnailLoadTask(final TextEditController textEditController, final EzPdfEditorEngine controller, TextBlock textBlock, int i, int i2) {
        this.kind = 1;
        this.owner = textEditController;
        this.source = controller;
        this.target = textBlock;
        this.width = i;
        this.height = i2;
    }
}
