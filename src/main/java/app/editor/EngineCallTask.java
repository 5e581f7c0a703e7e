/*
 * Applies one BlockEditAction to the engine, captures the outcome as a flag plus a status string,
 * and posts both back to the queue as a completion task that carries this task and its stored
 * context.
 */
package app.editor;

import android.graphics.RectF;

import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;

/** Runs one engine edit and posts its result and status back to the queue. */
public final class EngineCallTask implements Runnable {
    public final int index;
    public final TextBlock block;
    public final int count;
    public final boolean enabled;
    public final String operationName;
    public final TextEditQueue host;
    public final RectF bounds;
    public final BlockEditAction action;
    public final TextBlock source;
    public final TextEditController options;
    public final boolean flag;
    public final EditCallback listener;
    public final EzPdfEditorEngine document;

    /**
     * Several fields take arguments under other names: index from arg, count from before, flag
     * from preserve, and enabled from allowSelfMerge.
     */
    public EngineCallTask(TextEditQueue queue, BlockEditAction op, EzPdfEditorEngine doc, String tag, TextBlock target, TextBlock original, int arg, boolean preserve, EditCallback callback, TextEditController feature, int before, boolean allowSelfMerge, RectF preservedBounds) {
        this.host = queue;
        this.action = op;
        this.document = doc;
        this.operationName = tag;
        this.block = target;
        this.source = original;
        this.index = arg;
        this.flag = preserve;
        this.listener = callback;
        this.options = feature;
        this.count = before;
        this.enabled = allowSelfMerge;
        this.bounds = preservedBounds;
    }

    @Override
    public final void run() {
        boolean ok = false;
        String status;
        EzPdfEditorEngine doc = this.document;
        try {
            ok = this.action.apply(doc);
            // The last error is read whether or not the edit applied.
            status = doc.getLastError();
        } catch (Throwable t) {
            // Any Throwable, errors included, leaves ok false and turns the exception's class and
            // message into the status, so a completion is posted in every case.
            status = t.getClass().getSimpleName() + ": " + t.getMessage();
        }
        host.postTask(new androidx.lifecycle.EditTaskCompletion(this, ok, status, 9));
    }
}
