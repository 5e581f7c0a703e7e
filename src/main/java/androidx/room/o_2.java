package androidx.room;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Trace;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.a0_2;
import annotations.AnnotationStore;
import buffer.GrowableBuffer;
import cache.CacheEntry;
import cache.FileCache;
import callback.OwnerCallback;
import chrome.SymbolState;
import codec.DocumentIdCodec;
import app.editor.EditState;
import app.editor.TextEditOverlay;
import logging.Logger2;
import queue.QueuedTask;
import app.pdf.render.ReaderGestureHandler;
import registry.RegistryModule;
import resource.ResourceOwner;
import stream.ByteSource;
import supply.SupplySource;
import supply.ValueSupplier;
import app.support.MultiTaskHelper;
import task.TaskRunnable;
import document.scanner.util.ScannerUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

/**
 * b, c and d hold different types depending on the constructor, and each method casts them to one
 * constructor's types. Calling a method on an instance built by another constructor throws
 * ClassCastException.
 */
public final class o_2 implements ValueSupplier, ByteSource {
    public final Object b;
    public final Object d;
    public final Object c;
    public boolean a;


    public o_2(final Object first, final Object second, final Object third) {
        this.b = first;
        this.c = second;
        this.d = third;
    }


    /**
     * Clamps i into [i2, i3], lower bound first. c(-3, 0, 10) = 0, c(12, 0, 10) = 10.
     */
    public static int c(final int i, final int i2, final int i3) {
        if (i < i2) {
            return i2;
        }
        if (i > i3) {
            return i3;
        }
        return i;
    }

    public void a() throws IOException {
        FileCache.finishEdit((FileCache) this.d, this, false);
    }

    /**
     * With a set, reads whole 16-byte blocks through the cipher into the queue. Bytes beyond len
     * stay queued for the next call, and fewer than len may be returned.
     */
    @Override
    public int read(int len, byte[] target) throws IOException {
        final ByteSource _in = (ByteSource) this.c;
        final LinkedList linkedList = (LinkedList) this.d;
        if (this.a) {
            final int buf1 = len - linkedList.size();
            // 补齐到16字节的整数倍
            int delta = (~buf1 + 1) & 16 - 1;
            delta = buf1 + delta;
            // 读入到新数组
            final byte[] plain = new byte[delta];
            if (delta > 0) {
                _in.read(delta, plain);
                final byte[] cipher = ((Cipher) b).update(plain);
                for (int i = 0; i < cipher.length; i++) {
                    linkedList.add(cipher[i]);
                }
            }

            // 处理len.写入到target返回实际长度
            int read = 0;
            for (int i = 0; i < len && !linkedList.isEmpty(); i++) {
                target[i] = (Byte) linkedList.poll();
                read++;
            }
            return read;

        } else {
            return _in.read(len, target);
        }

    }

    /**
     * Only the entry's current editor may get the file, else IllegalStateException. An entry that
     * is not yet readable gets index 0 flagged as written, and c is non-null only in that case.
     */
    public File d() {
        synchronized ((FileCache) this.d) {
            if (((CacheEntry) b).currentEditor != this) {
                throw new IllegalStateException();
            }
            if (!((CacheEntry) b).readable) {
                ((boolean[]) c)[0] = true;
            }
            File fi = ((CacheEntry) b).files[0];

            ((FileCache) d).directory.mkdirs();

            return fi;
        }
    }

    /**
     * Per index: 1 when the value turned positive, 2 when it stopped being positive, 0 otherwise.
     * Returns null unless a is set, then clears a. A copy is returned because indices is
     * overwritten on the next call.
     */
    public int[] e() {
        synchronized (this) {
            if (a) {
                long[] currentValues = (long[]) this.b;
                int length = currentValues.length;
                boolean[] previousTrackingStates = (boolean[]) this.c;
                int[] indices = (int[]) this.d;

                for (int index = 0; index < length; index++) {
                    boolean isSwitchedOn = currentValues[index] > 0;
                    if (isSwitchedOn != previousTrackingStates[index]) {
                        indices[index] = isSwitchedOn ? 1 : 2; // 从0到1变化为1，从1到0变化2
                    } else {
                        indices[index] = 0;
                    }

                    previousTrackingStates[index] = isSwitchedOn;
                }
                a = false;
                return (int[]) indices.clone();
            }
            return null;
        }
    }

    public void f() {
        if (a) {
            return;
        }
        a = true;
        ReaderGestureHandler readerGestureHandler = (ReaderGestureHandler) this.b;

        readerGestureHandler.postOnAnimation((a0_2) this.d);
    }


    /**
     * Bit 1 asks for an update now. Bit 2 turns on monitoring, which also updates now. With
     * neither bit set, returns true without updating.
     */
    public boolean g(int event) {
        EditState state = (EditState) this.c;
        if ((!state.canUndo) || (!state.isLoading)) {
            a = false;
            return false;
        }

        a = (event & 2) != 0; // monitor
        if ((event & 1) != 0 || a) {
            return h();
        }
        return true;
    }

    /**
     * a rejects re-entry while the registry is built. The finally clears it even on failure, so a
     * later call can retry.
     */
    @Override
    public Object get() {
        if (a) {
            throw new IllegalStateException("Recursive Registry initialization! In your AppGlideModule and LibraryGlideModules, Make sure you're using the provided Registry rather calling glide.getRegistry()!");
        }
        Trace.beginSection(ScannerUtils.truncateString("Glide registry"));

        a = true;

        try {
            return DocumentIdCodec.createRegistry((com.bumptech.glide.Glide) b, (List) c, (RegistryModule) d);
        } finally {
            a = false;
            Trace.endSection();
        }
    }

    public boolean h() {
        EditState es = (EditState) this.c;
        if ((!es.canUndo) || (!es.isLoading)) {
            return false;
        }
        CursorAnchorInfo.Builder builder = new CursorAnchorInfo.Builder();
        SpannableStringBuilder text = es.textBuffer;
        SymbolState sel = es.selectionState;
        int len = text.length();
        int selStart;
        int selEnd;
        if (sel.isDistinct()) {
            selStart = c(sel.min(), 0, len);
            selEnd = c(sel.max(), 0, len);
        } else {
            selStart = c(es.textPosition, 0, len);
            selEnd = selStart;
        }
        builder.setSelectionRange(selStart, selEnd);

        if (es.hasValidSelection()) {
            int compStart = c(es.selectionStart, 0, len);
            // compStart as the lower bound keeps subSequence valid: selectionStart 5 and
            // selectionEnd 2 give empty composing text at 5.
            int compEnd = c(es.selectionEnd, compStart, len);
            builder.setComposingText(compStart, text.subSequence(compStart, compEnd));
        }

        TextEditOverlay overlay = (TextEditOverlay) this.d;
        RectF filedsRect = new RectF();
        if (es.hasGeometry) {
            filedsRect.set(overlay.mapToView(es.tempRect));
        }
        if (!j(filedsRect)) {
            int textStart = c(es.textPosition, 0, text.length());
            filedsRect.set(overlay.getCharBounds(textStart));
        }

        if (!j(filedsRect)) {

        }

        if (j(filedsRect)) {
            builder.setInsertionMarkerLocation(filedsRect.left,  filedsRect.top, (filedsRect.top + filedsRect.bottom) * 0.5f, filedsRect.bottom, 1);
        }
        builder.setMatrix(new Matrix());
        CursorAnchorInfo info = builder.build();

        try {
            if (info != null) {
                View v = (ReaderGestureHandler) this.b;
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.updateCursorAnchorInfo(v, info);

                    Logger2.log("cursorAnchor update caret=" + es.textPosition + " compose=" + es.selectionStart + ".." + es.selectionEnd + " monitor=" +  a);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Throwable e) {
            Logger2.log("cursorAnchor update failed: " + e);
            return false;
        }
    }

    /**
     * RectF.isEmpty counts left >= right as empty, so a zero-width caret rectangle also fails this
     * check.
     */
    public static boolean j(final RectF rectF) {
        return !rectF.isEmpty() && !Float.isNaN(rectF.left) && !Float.isNaN(rectF.top) && !Float.isNaN(rectF.right) && !Float.isNaN(rectF.bottom);
    }



    public o_2() {
        this.b = new Object();
        this.c = new ArrayDeque<QueuedTask>();
        this.d = new AtomicReference();
    }

    /**
     * Runs tasks one at a time; while one is active, new ones queue. Dispatch happens after the
     * lock is released.
     */
    public void i(Runnable runnable, Executor executor) {
        synchronized (this.b) {
            if (a) {
                ((ArrayDeque) c).add(new QueuedTask(runnable, executor));
                return;
            }
            a = true;
        }
        l(runnable, executor);
    }

    /**
     * Clears a once the queue is empty, so the next i call dispatches directly.
     */
    public void k() {
        QueuedTask nextRunnable;
        synchronized (b) {
            if (((ArrayDeque) this.c).isEmpty()) {
                a = false;
                return;
            }
            nextRunnable = (QueuedTask) ((ArrayDeque) this.c).remove();
        }
        Executor executor = nextRunnable.executor;
        l(nextRunnable.runnable, executor);
    }


    public void l(Runnable command, Executor executor) {
        TaskRunnable r = new TaskRunnable(this, false, command, 6);
        try {
            executor.execute(r);
        } catch (RejectedExecutionException e) {
            k();
        }
    }


    public o_2(FileCache serialDisposable, CacheEntry singleSubscribeOnObserver) {
        this.d = serialDisposable;
        this.b = singleSubscribeOnObserver;
        this.c = singleSubscribeOnObserver.readable ? null : new boolean[serialDisposable.valueCount];
    }


    public o_2(AnnotationStore annotationStore, boolean largeBuffer) {
        this.d = annotationStore;
        this.c = new AtomicReference((Object) null);
        this.a = largeBuffer;
        GrowableBuffer buffer = new GrowableBuffer(largeBuffer ? 8192 : 1024);
        this.b = new AtomicMarkableReference(buffer, false);
    }

    public o_2(int tableCount) {
        this.b = new long[tableCount];
        this.c = new boolean[tableCount]; // 与上次比
        this.d = new int[tableCount]; // 0,1,2 比较结果
    }

    public o_2(SupplySource source, ResourceOwner resourceOwner) {
        this.d = new OwnerCallback(this, 2);
        this.c = source;
        this.b = resourceOwner;
    }


    public o_2(MultiTaskHelper multiTaskHelper) {
        this.b = null;
        this.a = false;
        this.d = new LinkedList();
        this.c = multiTaskHelper;
    }

    public o_2(ReaderGestureHandler reader, ReaderGestureHandler view) {
        this.d = new a0_2(this, 28);
        this.b = reader;
        this.c = view;
        this.a = false;
    }

    public o_2(String vm, List ads, boolean loading, Map subscribable) {
        this.b = ads;
        this.c = subscribable;
        this.a = loading;
        this.d = vm;
    }
}
