package com.applovin.impl;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Operation;

import app.comment.CommentSheet;
import app.comment.CommentTool;
import app.dispatch.AnnotationSummary;
import kotlin.jvm.functions.Function0;
import operation.OperationTracer;

/**
 * A deferred step serving two callers, told apart by {@link #kind}:
 * <ul>
 * <li>4: the back and close action of a comment's reply composer (chrome.ActionClickListener):
 * {@code a} the comment tool, {@code b} its popup, {@code c} the composer sheet, {@code d} the
 * one-element array holding the composer's frame id, {@code e} the annotation replied to. While
 * that composer is still the frame shown, leaving it goes back to the annotation's menu, where
 * the reply was started; a composer already replaced does nothing.</li>
 * <li>6: the work of a traced WorkManager operation (app.ads3.AdLoadCallback, for
 * ScannerUtils.startTracedOperation): {@code a} the tracer, {@code b} the label, {@code c} the
 * block, {@code d} the operation's live state, {@code e} the completer of its future. The block
 * runs inside a trace section named by the label; then the state becomes SUCCESS and the future
 * completes with it, or, when the block throws, the state becomes FAILURE and the future fails
 * with the same error.</li>
 * </ul>
 */
public final class c9_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;
    public final int kind;

    public c9_2(Object a, Object b, Object c, Object d, Object e, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (kind == 4) {
            CommentTool tool = (CommentTool) a;
            if (tool.isCurrent((chrome.BottomSheetPanel) b, (CommentSheet) c, ((long[]) d)[0])) {
                tool.showAnnotationMenu((AnnotationSummary) e);
            }
            return;
        }
        OperationTracer tracer = (OperationTracer) a;
        String label = (String) b;
        Function0<?> block = (Function0<?>) c;
        MutableLiveData<Object> state = (MutableLiveData<Object>) d;
        CallbackToFutureAdapter.Completer<Object> completer = (CallbackToFutureAdapter.Completer<Object>) e;
        // The section is read once, so begin and end stay paired even if tracing is switched
        // on or off while the block runs.
        boolean traced = tracer.isEnabled();
        if (traced) {
            tracer.beginSection(label);
        }
        try {
            block.invoke();
            state.postValue(Operation.SUCCESS);
            completer.set(Operation.SUCCESS);
        } catch (Throwable t) {
            state.postValue(new Operation.State.FAILURE(t));
            completer.setException(t);
        } finally {
            if (traced) {
                tracer.endSection();
            }
        }
    }
}
