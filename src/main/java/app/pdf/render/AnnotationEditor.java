/*
 * Keeps one open PDF engine (PdfCore) together with the annotation manager, form-widget,
 * undo-store and history objects that the constructor wires around it, and runs the page edits a
 * viewer asks for. Most edits follow the same path: they change the document through the manager
 * or PdfCore, read the resulting bounds back, and then store or commit AnnotationRecord snapshots
 * in AnnotationStore so the step can be undone. The manager's lock, the store's lock and the
 * history's lock are all the same PdfCore object, so these paths serialise on one monitor. Signing
 * a field saves the document to bytes, signs them, reloads the engine from the result and then
 * calls notifyChanged, which cancels page loads and refreshes the views. The file also has byte
 * and file I/O helpers, region rendering into a caller bitmap, hit testing, and PKCS#12 key
 * loading.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.briteto.pdf.PdfCore;
import com.briteto.pdf.sign.PdfSigner;

import actions.BlockActions;
import app.analytics.PdfAnnotationManager;
import ids.Block;
import app.history.TextLayoutUtils;
import app.history.AnnotationRecord;
import app.history.HistoryAction;
import app.history.EditRecord;
import app.history.LookupResult;
import app.history.PdfFormWidgets;
import app.widgets.WidgetRegistry;
import editor.input.EditorController;
import history.AnnotationStore;
import logging.Logger2;
import markup.QuadFilter;
import annotation.AnnotQuad;
import annotation.AnnotationDomain;
import annotation.AnnotationSpec;
import app.pdf.model.PdfAnnot;
import app.pdf.model.PdfAnnotStyle;
import app.tasks2.TaskRunnable;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.support2.InputUcsArgs;
import app.support2.MultiRoleHandler;
import session.RequestQueues;
import app.pdf.errors.PdfException;
import pdfsign.SignOptions;
import app.pdf.storage.TaggedHolder;
import flags.FlagUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public final class AnnotationEditor implements AnnotationSession {

    /**
     * Reads the stream to its end in 64 KiB chunks and returns null both on a read error (or
     * running out of memory) and on a stream with no bytes, so callers cannot tell an empty file
     * from a failed read. The stream is left open; the caller has to close it.
     */
    public static byte[] readAll(FileInputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        try {
            for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
        } catch (IOException | OutOfMemoryError e) {
            Logger2.error("ezpdf could not read the document: " + e);
            return null;
        }
        return out.size() == 0 ? null : out.toByteArray();
    }

    /**
     * Bundle that the constructor fills with the manager, forms, store and history; the typed
     * fields below are read back out of it.
     */
    public final InputUcsArgs services;

    public final AnnotationStore annotationStore;
    /**
     * History object built in the constructor; its d field is a deque that historySize and
     * latestHistoryRevision read under the lock held in its c field, which is the PdfCore.
     */
    public final androidx.lifecycle.h1_2    history;

    /**
     * Optional; notifyChanged skips the page-load cancelling and the view refresh while this is
     * null.
     */
    public DocumentActivityHolder viewHost;

    /** True when the document's outline was cut short while reading it (the activity shows it). */
    public boolean outlineTruncated;

    public final TaggedHolder callback;

    /** The document as the page drawing tools (eraser, markup, ink) read and change it. */
    public final InkStore inkStore;

    /**
     * notifyChanged does not touch this cache; addBitmapAnnot stores a stamp's bitmap here under
     * its annotation id, and deleteAnnotation drops it from both caches.
     */
    public final MultiRoleHandler pageCache  = new MultiRoleHandler(24);
    public final MultiRoleHandler thumbCache = new MultiRoleHandler(24);

    public final PdfCore          pdfCore;

    /**
     * The order matters: the shared Block cache and the manager are made first because forms,
     * actions and the store all take them, and the store and history are read back from services
     * before inkStore and callback are built, since those two receive this.
     */
    public AnnotationEditor(PdfCore pdfCore) {
        this.pdfCore = pdfCore;

        InputUcsArgs services = new InputUcsArgs();
        // One Block instance is shared by the manager and the form widgets.
        Block cache = new Block((byte) 0, 8);

        PdfAnnotationManager manager = new PdfAnnotationManager();
        manager.tertiary = new HashMap<>();
        manager.primary = pdfCore;
        // The engine object doubles as the manager's lock, and the store and history below use it
        // as theirs too, so every synchronized block in this file on those locks contends for the
        // same monitor.
        manager.lock = pdfCore;
        manager.secondary = cache;
        services.manager = manager;

        PdfFormWidgets forms = new PdfFormWidgets(pdfCore, pdfCore, cache);
        services.forms = forms;

        BlockActions actions = new BlockActions(manager, pdfCore);

        WidgetRegistry handlers = new WidgetRegistry(forms, pdfCore);

        AnnotationStore store = new AnnotationStore();
        // Both stacks start empty; deleteAnnotation pushes onto undoStack and clears redo through
        // clearRedo.
        store.undoStack = new ArrayDeque<>();
        store.redoStack = new ArrayDeque<>();
        store.authored = new HashMap<>();
        store.manager = manager;
        store.actions = actions;
        store.core = (PdfCore) manager.primary;
        store.pdfCore = pdfCore;
        services.store = store;

        androidx.lifecycle.h1_2 types = new androidx.lifecycle.h1_2();
        types.d = new ArrayDeque<>();
        types.e = new ArrayDeque<>();
        types.a = forms;
        types.b = handlers;
        types.c = pdfCore;
        services.types = types;

        this.services = services;
        this.annotationStore  = (AnnotationStore) services.store;
        this.history = (androidx.lifecycle.h1_2) services.types;
        this.callback = new TaggedHolder(this, 25);
        this.inkStore = new InkStore(this);
    }

    /**
     * Passed through unchanged to PdfCore.drawPage by drawPageRegion.
     */
    public volatile boolean         renderFlags;

    /**
     * Dark reading: set by the viewer when the user switches it, read by page views when they
     * are made and by preview renders, so pages draw inverted for night reading.
     */
    public volatile boolean darkMode;

    /**
     * Incremented by notifyChanged inside synchronized(this), because ++ on a volatile is not
     * atomic.
     */
    public volatile long revision;

    public volatile boolean dirty;

    /**
     * While set, isReady reports false and pageCount returns 0 without calling the engine.
     */
    public volatile boolean closed;

    /**
     * signField sets this to TRUE once the signed bytes have reloaded.
     */
    public volatile Boolean signed;

    /**
     * Guards against a null bitmap and against recycling one twice.
     */
    public static void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) b.recycle();
    }

    /**
     * Makes a fresh AnnotQuad for each entry, copying all eight corner values, so later changes to
     * the result do not reach the input; an empty input gives a new empty array.
     */
    public static AnnotQuad[] convertQuads(AnnotQuad[] quads) {
        if (quads.length == 0) return new AnnotQuad[0];
        AnnotQuad[] out = new AnnotQuad[quads.length];
        for (int i = 0; i < quads.length; i++) {
            AnnotQuad s = quads[i];
            out[i] = new AnnotQuad(s.x0, s.y0, s.x1, s.y1, s.x2, s.y2, s.x3, s.y3);
        }
        return out;
    }

    /**
     * True only for a non-null handle whose recycled flag is set; drawPageRegion refuses to render
     * in that case.
     */
    public static boolean isEnabled(NativeDocumentHandle handle) {
        return handle != null && handle.recycled;
    }

    /**
     * Replaces the stored image and page rotation of an existing record and commits the old and
     * new records to the undo store. When there is no before record, or the bitmap cannot be
     * copied, nothing is committed and errorMessage is reported instead.
     */
    public final void updateAppearance(int pageIndex, int annotId, AnnotationRecord before, Bitmap bitmap,
                                        Integer pageRotation, String errorMessage) {
        AnnotationStore store = this.annotationStore;
        if (before == null) {
            store.reportError(errorMessage);
            return;
        }
        // The record gets its own copy, so the caller may recycle its bitmap afterwards.
        Bitmap image = AnnotationRecord.copyBitmap(bitmap);
        AnnotationRecord after = image == null ? null
                : new AnnotationRecord(before.type, before.page, before.recipe, before.bounds,
                        before.anchor, before.vertices, before.contents, before.replyTo,
                        before.author, before.fontSize, before.style, pageRotation,
                        image, before.replies);
        if (after == null) {
            store.reportError(errorMessage);
            return;
        }
        this.annotationStore.commit(pageIndex, annotId, before, after, false);
    }

    @Override
    public final boolean addText(int pageIndex, String name, RectF bounds, float[] colorRgb) {
        if (name == null) return false;
        int annotId = ((PdfAnnotationManager) services.manager).getAnnotationId(name);

        AnnotationStore store = this.annotationStore;
        RectF realBounds = bounds != null ? bounds : store.boundsOf(pageIndex, annotId);
        store.putRecord(pageIndex, annotId,
                new AnnotationRecord(7, pageIndex, null,
                        realBounds, null,
                        colorRgb, null,
                        null, null, 0, 0, null,
                        null, null));
        return true;
    }

    /**
     * Passes 0 as the first argument, which makes writeDocument use the engine's automatic save.
     */
    public final void writeOrThrow(String path) {
        if (!writeDocument(0, path)) {
            throw new IllegalStateException("Could not write " + path);
        }
    }

    /**
     * Opens the path write-only, creating it or truncating it to zero length, and saves into the
     * descriptor: saveAutoToFd when first is 0, otherwise saveToFd(first, fd). A negative byte
     * count, an I/O error or a runtime error all count as failure. Because the file has already
     * been truncated, a failed save against an existing path removes that file entirely rather
     * than leaving its old contents.
     */
    public final boolean writeDocument(int first, String path) {
        if (path == null || path.isEmpty()) return false;
        File file = new File(path);
        ParcelFileDescriptor pfd = null;
        long written = -1;
        try {
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            written = first == 0
                    ? pdfCore.saveAutoToFd(pfd.getFd())
                    : pdfCore.saveToFd(first, pfd.getFd());
        } catch (IOException | RuntimeException e) {
            Logger2.error("ezpdf could not write " + path + ": " + e);
            written = -1;
        } finally {
            // The descriptor is closed before the delete below, on both the success and the
            // failure paths.
            closeQuietly(pfd);
        }
        // a failed save leaves no partial file behind
        if (written < 0) {
            file.delete();
            return false;
        }
        return true;
    }

    /**
     * Null is accepted, and close errors are swallowed so a finally block cannot replace the real
     * outcome.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try { c.close(); } catch (IOException ignored) { }
    }

    /**
     * Creates or truncates the file and writes every byte of data, returning false on an empty
     * path or an I/O error. A null data array makes write throw a NullPointerException, and this
     * method does not catch it.
     */
    public static boolean writeFile(String path, byte[] data) {
        if (path == null || path.isEmpty()) return false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            Logger2.error("ezpdf could not write " + path + ": " + e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Rewrites the text of an existing text-edit annotation and commits the change for undo,
     * returning its layout. It returns null for id 0, blank text, an id not listed on the page, a
     * role other than 2, or an engine refusal.
     */
    public final PageLayout addStamp(int pageIndex, int annotId, String text,
            float[] colorRgb, float fontSize, RectF bounds) {
        if (annotId == 0 || text == null || text.trim().isEmpty()) return null;
        PdfAnnot info = findAnnotInfo(pageIndex, annotId);
        if (info == null) return null;
        String objectName = info.name;
        PdfAnnotStyle style = info.style;
        RectF realBounds = info.bounds;
        // For these annotations the opacity field holds the current font size; getFontSize reads
        // it the same way.
        float priorFontSize = info.opacity;
        // only text-edit annotations (role 2) carry editable text
        if (info.role != 2) return null;
        // A positive request is clamped to 8..96 (4 becomes 8, 120 becomes 96). Zero or a negative
        // value keeps the prior size when that is positive, and otherwise falls back to 28.
        float effectiveSize = fontSize > 0
                ? (fontSize <= 0 ? 28f : Math.max(8f, Math.min(96f, fontSize)))
                : (priorFontSize > 0 ? priorFontSize : 28f);
        RectF effectiveBounds = bounds != null ? normalize(bounds) : realBounds;
        // An explicit colour wins. Otherwise the style's flags are used as the colour when the
        // style is printable, and opaque black when it is not.
        int textColor = colorRgb != null ? toArgbColor(colorRgb)
                : (style.printable ? style.flags : 0xff000000);
        AnnotationRecord before = annotationStore.getRecord(annotId);
        // When this session never recorded the annotation, a before record is rebuilt from the
        // live listing so the edit can still be undone.
        if (before == null) {
            before = new AnnotationRecord(5, pageIndex, null,
                    realBounds, null, null,
                    info.contents, null, null,
                    priorFontSize > 0 ? priorFontSize : 28f,
                    style.printable ? style.flags : 0xff000000, null,
                    null, null);
        }
        // The record is only committed after the engine accepts the change, so a refused edit
        // leaves the undo history as it was.
        if (!pdfCore.updateEditText(pageIndex, objectName, effectiveBounds, text,
                effectiveSize, textColor)) {
            return null;
        }
        AnnotationRecord after = new AnnotationRecord(5, pageIndex, null,
                effectiveBounds, null, null,
                text, null, null,
                effectiveSize, textColor, null,
                null, null);
        annotationStore.commit(pageIndex, annotId, before, after, false);
        return buildAnnotRef(pageIndex, objectName, 2, 2, AnnotationDomain.NONE);
    }

    /**
     * Packs 0..1 channel values into opaque ARGB, for example {1, 0.5, 0} gives 255, 128, 0, which
     * is 0xffff8000. A null array or one with fewer than three entries gives opaque black.
     */
    public static int toArgbColor(float[] rgb) {
        if (rgb == null || rgb.length < 3) return 0xff000000;
        return 0xff000000
                | (clampToByte(rgb[0]) << 16)
                | (clampToByte(rgb[1]) << 8)
                | clampToByte(rgb[2]);
    }

    /**
     * Scales to 0..255, rounds, and clamps, so 0.5 gives 128 (127.5 rounds up), -0.2 gives 0 and
     * 1.4 gives 255.
     */
    public static int clampToByte(float c) {
        int v = Math.round(c * 255f);
        return Math.max(0, Math.min(255, v));
    }

    /**
     * Returns a new rect with the corners ordered, so (10, 50, 2, 5) becomes (2, 5, 10, 50); the
     * input is not changed.
     */
    public static RectF normalize(RectF bounds) {
        return new RectF(Math.min(bounds.left, bounds.right), Math.min(bounds.top, bounds.bottom),
                Math.max(bounds.left, bounds.right), Math.max(bounds.top, bounds.bottom));
    }

    /**
     * QuadFilter works on copies of the quads, so the built ones stay as they were. Returns false when
     * no quad is built or all are filtered out; a null filter result counts as empty.
     */
    @Override
    public final boolean addMarkup(int pageIndex, PointF[] pagePoints, int style, float[] colorRgb, float opacity) {
        // The manager turns the dragged path into quads on the page; an empty result ends here
        // before any filtering.
        AnnotQuad[] quads = ((PdfAnnotationManager) services.manager)
                .quadsAlongPath(pagePoints, pageIndex);
        if (quads.length == 0) return false;
        AnnotQuad[] raw = convertQuads(quads);
        AnnotQuad[] kept = QuadFilter.filter(raw);
        if (kept != null && kept.length != 0) {
            AnnotQuad[] convertedBack = new AnnotQuad[kept.length];
            for (int i = 0; i < kept.length; i++) {
                AnnotQuad s = kept[i];
                convertedBack[i] = new AnnotQuad(s.x0, s.y0, s.x1, s.y1, s.x2, s.y2, s.x3, s.y3);
            }
            quads = convertedBack;
        } else {
            quads = new AnnotQuad[0];
        }
        if (quads.length == 0) return false;
        // Built with the MARKUP domain and kind 6, and carrying the surviving quads; addAnnotation
        // creates it and stores a type 1 record for undo.
        AnnotationSpec built = new AnnotationSpec(pageIndex, AnnotationDomain.MARKUP,
                6, style, null, null, null, null, quads,
                colorRgb, 0f, opacity, null, null);
        return addAnnotation(built) != null;
    }

    /**
     * Adds an image stamp for the SIGN or COMMENT kinds only and records it for undo as a type 4
     * record. It returns null for a missing or recycled bitmap, another kind, bounds smaller than
     * 4 by 4 points, or an engine refusal. The kind must not be null, because its authorName is
     * read before any check.
     */
    public final PageLayout addBitmapAnnot(int pageIndex, RectF bounds, Bitmap bitmap, AnnotationDomain kind) {
        String label = kind.authorName;
        if (bitmap == null || bitmap.isRecycled()) return null;
        if (kind != AnnotationDomain.SIGN && kind != AnnotationDomain.COMMENT) return null;

        RectF b = new RectF(Math.min(bounds.left, bounds.right), Math.min(bounds.top, bounds.bottom),
                Math.max(bounds.left, bounds.right), Math.max(bounds.top, bounds.bottom));
        // The size check runs on the normalised rect, so a rect drawn from bottom-right to
        // top-left passes as long as it is big enough.
        if (b.width() < 4f || b.height() < 4f) return null;

        String name = pdfCore.addVisualStamp(pageIndex, b, bitmap, label);
        if (name == null) return null;
        int annotId = ((PdfAnnotationManager) services.manager).getAnnotationId(name);
        // The caller's bitmap goes into pageCache under the new id; the record below keeps a
        // separate copy.
        pageCache.cacheBitmap(bitmap, annotId);

        AnnotationStore store = this.annotationStore;
        // Bounds are read back from the store after creation, so the record holds the rect the
        // engine actually placed.
        RectF autoBounds = store.boundsOf(pageIndex, annotId);
        Bitmap image = AnnotationRecord.copyBitmap(bitmap);
        // When the copy fails, a null record is stored for this id.
        store.putRecord(pageIndex, annotId, image == null ? null
                : new AnnotationRecord(4, pageIndex, null,
                        autoBounds, null, null,
                        null, null, label, 0, 0, null,
                        image,
                        null));
        return buildAnnotRef(pageIndex, name, 1, 13, kind);
    }

    /**
     * Puts a sticky note with {@code contents} at {@code anchor} (page points) and records it for
     * undo as a note record (type 2, re-created at its anchor with its replies). Returns the new
     * note's annotation id, or 0 when the engine refused it.
     */
    public final int addStickyNote(int pageIndex, PointF anchor, String contents) {
        // The anchor must not be null, because its coordinates are read without a check.
        String name = pdfCore.addStickyNote(pageIndex, contents, anchor.x, anchor.y);
        if (name == null) return 0;
        int annotId = ((PdfAnnotationManager) services.manager).getAnnotationId(name);
        AnnotationStore store = this.annotationStore;
        // The record copies the anchor point and starts with an empty replies list.
        store.putRecord(pageIndex, annotId, new AnnotationRecord(2, pageIndex, null,
                store.boundsOf(pageIndex, annotId), new PointF(anchor.x, anchor.y), null,
                contents, null, null, 0, 0, null, null, new ArrayList<AnnotationRecord>()));
        return annotId;
    }

    @Override
    public final int undoDepth() {
        AnnotationStore store = this.annotationStore;
        synchronized (store.pdfCore) {
            return ((ArrayDeque) store.undoStack).size();
        }
    }

    /**
     * Reads the whole file into memory and asks the engine to append pages from those bytes,
     * returning that result. A missing path, a path that is not a regular file, an empty file, one
     * longer than Integer.MAX_VALUE bytes, or a failed read all return false without calling the
     * engine.
     */
    public final boolean isValidPdfFile(String path) {
        byte[] original = null;
        if (path != null && !path.isEmpty()) {
            File source = new File(path);
            if (source.isFile() && source.length() > 0 && source.length() <= Integer.MAX_VALUE) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(source);
                    original = readAll(in);
                } catch (IOException | OutOfMemoryError e) {
                    Logger2.error("ezpdf could not read " + path + ": " + e);
                } finally {
                    closeQuietly(in);
                }
            }
        }
        return original != null && pdfCore.appendPagesFrom(original);
    }

    @Override
    public final boolean isReady() {
        // A zero engine handle counts as not ready even when closed is false.
        return !closed && pdfCore.handle != 0L;
    }

    @Override
    public final int pageCount() {
        return closed ? 0 : pdfCore.pageCount();
    }

    @Override
    public final String addAnnotation(AnnotationSpec spec) {
        InputUcsArgs services = this.services;
        String name = ((PdfAnnotationManager) services.manager).createAnnotation(spec);
        if (name == null) return null;

        int annotId = ((PdfAnnotationManager)
                services.manager).getAnnotationId(name);
        int page = spec.pageIndex;

        AnnotationStore store = this.annotationStore;
        // Read after creation so the record holds the bounds the engine assigned.
        RectF commitBounds = store.boundsOf(page, annotId);

        store.putRecord(page, annotId, new AnnotationRecord(1, spec.pageIndex, spec, commitBounds, null, null, null, null, null,
                0, 0, null, null, null));
        return name;
    }

    @Override
    public final boolean deleteAnnotation(int pageIndex, int annotId) {
        PdfAnnot info = findAnnotInfo(pageIndex, annotId);
        AnnotationRecord before = annotationStore.getRecord(annotId);
        // No stored record: an approximate type 1 record is rebuilt from the live listing through
        // toRenderSpec. If that also fails, the delete is untracked.
        if (before == null) {
            AnnotationSpec approx = PdfAnnotationManager.toRenderSpec(pageIndex, info);
            RectF approxBounds = info == null ? null : info.bounds;
            before = approx != null
                    ? new AnnotationRecord(1, approx.pageIndex, approx, approxBounds,
                            null, null, null, null, null, 0, 0, null,
                            null, null)
                    : null;
        }
        boolean tracked = before != null;

        // a parent annotation takes the annotations that reply to it along
        if (info != null && info.label.isEmpty() && TextLayoutUtils.mapRawToIndex(info.type) == 0) {
            ArrayList<AnnotationRecord> cascaded = new ArrayList<>();
            for (PdfAnnot popup : listAnnotations(pageIndex)) {
                if (popup == null) continue;
                if (!info.name.equals(popup.label)) continue;
                int popupId = ((PdfAnnotationManager)
                        services.manager).getAnnotationId(popup.name);
                AnnotationRecord popupBefore = annotationStore.getRecord(popupId);
                if (popupBefore == null) {
                    tracked = false;
                } else {
                    cascaded.add(popupBefore);
                }
                annotationStore.forgetRecord(popupId);
                ((PdfAnnotationManager) services.manager)
                        .deleteAnnotationByName(pageIndex, popup.name);
            }
            // The parent's record is rebuilt with the collected reply records, so undo can bring
            // the replies back with it.
            if (tracked && !cascaded.isEmpty()) {
                before = new AnnotationRecord(before.type, before.page, before.recipe, before.bounds,
                        before.anchor, before.vertices, before.contents, before.replyTo,
                        before.author, before.fontSize, before.style, before.pageRotation,
                        before.image, cascaded);
            }
        }

        // Cached bitmaps for the id are dropped from both caches before the engine delete, whether
        // or not that delete succeeds.
        pageCache.removeBitmap(annotId);
        thumbCache.removeBitmap(annotId);
        if (!((PdfAnnotationManager) services.manager)
                .deleteAnnotationById(pageIndex, annotId)) {
            return false;
        }
        // Untracked: the record is dropped so no later commit refers to the deleted id, and the
        // error is reported while the call still returns true.
        if (!tracked) {
            annotationStore.forgetRecord(annotId);
            annotationStore.reportError("a delete this session cannot re-author");
            return true;
        }
        AnnotationStore store = this.annotationStore;
        synchronized (store.pdfCore) {
            // Removes the id from the authored map. Whenever this point is reached, before is
            // non-null, so it is the record that goes into the delete entry.
            AnnotationRecord tracked2 = (AnnotationRecord) ((HashMap) store.authored).remove(Integer.valueOf(annotId));
            if (before != null) tracked2 = before;
            if (tracked2 != null) {
                // Redo is cleared before the push, because a new edit invalidates whatever had
                // been undone.
                EditRecord delete = new EditRecord(2, pageIndex, annotId, tracked2, null, false);
                store.clearRedo();
                ((ArrayDeque) store.undoStack).push(delete);
                return true;
            } else {
                store.reportError("a delete of an annotation this session did not author");
            }
        }
        return true;
    }

    @Override
    public final boolean signField(int pageIndex, int widgetId, androidx.room.a0_2 signer, Bitmap signatureBitmap,
            String reason, String location) {
        AnnotationInfo field = ((PdfFormWidgets) services.forms).getWidget(pageIndex, widgetId);
        if (field == null || field.bounds == null || field.bounds.isEmpty()) {
            Logger2.error("ezpdf sign: no widget " + widgetId + " on page " + pageIndex);
            return false;
        }
        if (field.order != 6) {
            Logger2.error("ezpdf sign: field " + widgetId + " is not a signature field");
            return false;
        }
        if (field.locked || field.expanded) {
            Logger2.error("ezpdf sign: field " + widgetId + " is read-only or already signed");
            return false;
        }

        RectF bounds = normalize(field.bounds);
        String existingName = field.subject;
        PdfCore pdfCore = this.pdfCore;
        String signatureAnnotName = null;
        // A field smaller than 4 points on either side gets no visible stamp, but signing still
        // goes ahead.
        if (bounds.width() < 4f || bounds.height() < 4f) {
        } else {
            if (signatureBitmap != null && !signatureBitmap.isRecycled()) {
                signatureAnnotName = pdfCore.addVisualStamp(pageIndex, bounds,
                        signatureBitmap, "Sign");
            } else {
                // no drawn signature: render a text stamp describing the signer
                String who = signer.f();
                String when = java.text.DateFormat.getDateTimeInstance()
                        .format(new java.util.Date());
                Bitmap bitmap = null;
                int signatureColor = ReaderColors.colorNavy;

                float wPx = Math.abs(bounds.width());
                float hPx = Math.abs(bounds.height());
                // Under 8 points on either side no text bitmap is made. Otherwise it renders at 4
                // pixels per point, limited to 8..2048, so a 150 by 50 point field becomes a 600
                // by 200 pixel bitmap.
                if (!(wPx < 8f) && !(hPx < 8f)) {
                    int w = Math.min(2048, Math.max(8, java.lang.Math.round(wPx * 4f)));
                    int h = Math.min(2048, Math.max(8, java.lang.Math.round(hPx * 4f)));

                    java.util.ArrayList<String> lines = new java.util.ArrayList<>();
                    if (!who.isEmpty()) lines.add("Signed by: " + who);
                    else lines.add("Digitally signed");
                    if (when != null && !when.isEmpty()) lines.add(when);
                    if (reason != null && !reason.isEmpty()) lines.add("Reason: " + reason);
                    if (location != null && !location.isEmpty()) lines.add("Location: " + location);

                    try {
                        bitmap = android.graphics.Bitmap.createBitmap(
                                w, h, android.graphics.Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError | RuntimeException ignored) {
                        bitmap = null;
                    }
                    if (bitmap != null) {
                        // Cleared to fully transparent, so only the border and the text cover the
                        // page under the stamp.
                        bitmap.eraseColor(0);
                        Canvas canvas = new Canvas(bitmap);
                        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);

                        // The stroke is inset by half its width so it lies fully inside the
                        // bitmap; for h = 200 the width is 3 pixels, drawn from 1.5 to 198.5.
                        float border = Math.max(1f, h * 0.015f);
                        ink.setStyle(Paint.Style.STROKE);
                        ink.setStrokeWidth(border);
                        ink.setColor(ReaderColors.colorSlate);
                        canvas.drawRect(border * 0.5f, border * 0.5f,
                                w - border * 0.5f, h - border * 0.5f, ink);

                        // For a 600 by 200 bitmap the padding is max(2, 12) = 12, which leaves a
                        // 576 by 176 pixel text box.
                        float pad = Math.max(2f, Math.min(w, h) * 0.06f);
                        float left = pad;
                        float top = pad;
                        float textWidth = w - pad * 2f;
                        float textHeight = h - pad * 2f;
                        if (textWidth <= 0 || textHeight <= 0) {
                        } else {
                            ink.setStyle(Paint.Style.FILL);
                            ink.setColor(ReaderColors.colorNavy);

                            // shrink the text until the widest line fits
                            float fontSize = Math.min(textHeight / (lines.size() * 1.35f), h * 0.40f);
                            for (int i = 0; i < 24 && fontSize > 1f; i++) {
                                ink.setTextSize(fontSize);
                                float widest = 0f;
                                for (String line : lines) widest = Math.max(widest, ink.measureText(line));
                                if (widest <= textWidth) break;
                                fontSize *= 0.85f;
                            }
                            ink.setTextSize(Math.max(1f, fontSize));

                            Paint.FontMetrics metrics = ink.getFontMetrics();
                            float lineHeight = (metrics.descent - metrics.ascent) * 1.15f;
                            float baseline = top - metrics.ascent;
                            for (String line : lines) {
                                // Lines that would run past half a pad from the bottom edge are
                                // dropped rather than clipped, so the later lines (reason,
                                // location) are the ones lost first.
                                if (baseline + metrics.descent > h - pad * 0.5f) break;
                                canvas.drawText(line, left, baseline, ink);
                                baseline += lineHeight;
                            }
                        }
                    }
                }
                if (bitmap != null) {
                    try {
                        signatureAnnotName = pdfCore.addVisualStamp(pageIndex, bounds,
                                bitmap, "Sign");
                    } finally {
                        // The bitmap is recycled even if addVisualStamp throws, since the engine
                        // call is the only use it has.
                        bitmap.recycle();
                    }
                }
            }
        }

        String placeholderAcroName = ((PdfAnnotationManager) services.manager)
                .getAnnotationName(widgetId);
        if (placeholderAcroName == null) placeholderAcroName = "";

        // Removal is only tried when PdfCore.cosAvailable() is true. Its result decides whether
        // the signature keeps the field's existing name or gets an empty fieldName.
        boolean removedPlaceholder = PdfCore.cosAvailable()
                && pdfCore.removeWidgetField(pageIndex, existingName, placeholderAcroName);
        if (!removedPlaceholder) {
            Logger2.error("ezpdf sign: the placeholder field could not be removed; "
                    + "the signature takes an engine-picked name");
        }

        // Signing works on a full serialised copy of the current document; a null save ends the
        // call with false before anything is signed.
        byte[] saved = pdfCore.saveAuto();
        if (saved == null) return false;

        SignOptions opts = new SignOptions();
        opts.reason = "";
        opts.location = "";
        opts.signerName = "";
        opts.fieldName = "";
        opts.digestAlgorithm = "";
        opts.page = pageIndex;
        opts.left = bounds.left;
        opts.top = bounds.top;
        opts.right = bounds.right;
        opts.bottom = bounds.bottom;
        opts.digestAlgorithm = SignOptions.defaultDigest();
        // Reserved size of the signature contents, passed to PdfSigner as given.
        opts.contentsSize = 16384;
        opts.reason = reason != null ? reason : "";
        opts.location = location != null ? location : "";
        opts.signerName = signer.f();
        opts.fieldName = removedPlaceholder ? existingName : "";
        byte[] signed;
        try {
            signed = PdfSigner.sign(saved, opts, signer);
        } catch (Exception e) {
            // PdfSigner.sign rethrows its PdfException without declaring it.
            Logger2.error("ezpdf sign failed: " + e);
            return false;
        }
        // Until this reload succeeds the engine still holds the unsigned document, so each earlier
        // failure leaves it unsigned; note that the visible stamp and the placeholder removal have
        // already been applied to it.
        if (!pdfCore.reloadFrom(signed)) {
            Logger2.error("ezpdf sign: the signed bytes would not reload");
            return false;
        }

        // bind the reloaded signature field back to the widget's object id
        if (removedPlaceholder) {
            PdfFormWidgets forms = (PdfFormWidgets) services.forms;
            boolean rebound;
            // Under the forms lock, the first listed widget whose name matches and whose flag maps
            // to 6 is taken. Its field value is set to the stamp's name, which may be null when no
            // stamp was made. widgetId 0, or an object id that is already bound, counts as done.
            // Otherwise any other binding of that key is dropped and widgetId is bound to it.
            synchronized (forms.lock) {
                rebound = false;
                if (!existingName.isEmpty()) {
                    try {
                        for (LookupResult hit : forms.listWidgets(pageIndex)) {
                            if (existingName.equals(hit.group.name)
                                    && TextLayoutUtils.mapFlagToIndex(hit.group.type) == 6) {
                                forms.rememberFieldValue(existingName, signatureAnnotName);

                                if (widgetId == 0) {
                                    rebound = true;
                                    break;
                                }
                                if (forms.objectIds.idFor(hit.key) == widgetId) {
                                    rebound = true;
                                    break;
                                }
                                if (forms.objectIds.idFor(hit.key) != 0) {
                                    forms.objectIds.unbind(hit.key);
                                }
                                rebound = forms.objectIds.bind(widgetId, hit.key);
                                break;
                            }
                        }
                    } catch (RuntimeException e) {
                        Logger2.error("ezpdf adopt signed field failed: " + e.getMessage());
                    }
                }
            }
            // Failing to re-bind is only logged; the document stays signed and the call still
            // returns true.
            if (!rebound) {
                Logger2.error("ezpdf sign: signed, but " + existingName
                        + " could not be re-bound to object " + widgetId);
            }
        }
        this.signed = Boolean.TRUE;
        // Signing replaced the whole document, so the store is invalidated and notifyChanged
        // cancels page loads and refreshes the views.
        this.annotationStore.invalidate();
        this.history.d();
        notifyChanged();
        return true;
    }

    @Override
    public final boolean drawPageRegion(Bitmap dst, int pageIndex, int pageW, int pageH,
            int srcX, int srcY, int regionX, int regionY, int regionRight, int regionBottom,
            NativeDocumentHandle pagePtr) {
        if (dst == null || isEnabled(pagePtr)) return false;
        int rx = Math.max(0, regionX);
        int ry = Math.max(0, regionY);
        int rMaxX = Math.min(dst.getWidth(), regionRight);
        int rMaxY = Math.min(dst.getHeight(), regionBottom);
        // An empty or fully off-bitmap region returns false without rendering.
        if (rMaxX <= rx || rMaxY <= ry) return false;
        int rw = rMaxX - rx;
        int rh = rMaxY - ry;
        Bitmap region = null;
        try {
            region = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
            if (!pdfCore.drawPage(pageIndex, region, pageW, pageH,
                    srcX + rx, srcY + ry, renderFlags, 0L)) return false;

            // SRC mode replaces the destination pixels instead of blending
            Paint copy = new Paint();
            copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            new Canvas(dst).drawBitmap(region,
                    new Rect(0, 0, rw, rh),
                    new Rect(rx, ry, rMaxX, rMaxY),
                    copy);
            return true;
        } catch (RuntimeException | OutOfMemoryError e) {
            Logger2.error("ezpdf drawPageRegion failed: " + e);
            return false;
        } finally {
            if (region != null) region.recycle();
        }
    }

    /**
     * Id 0, or an id the manager cannot name, returns null without listing the page; otherwise it
     * finds the entry by a linear search on name.
     */
    public final PdfAnnot findAnnotInfo(int pageIndex, int annotId) {
        String name = annotId == 0 ? null
                : ((PdfAnnotationManager) services.manager).getAnnotationName(annotId);
        if (name == null || name.isEmpty()) return null;
        for (PdfAnnot info : listAnnotations(pageIndex)) {
            if (info != null && name.equals(info.name)) return info;
        }
        return null;
    }

    /**
     * Engine errors turn into an empty array, so callers can loop over the result without a null
     * check.
     */
    public final PdfAnnot[] listAnnotations(int pageIndex) {
        try {
            return pdfCore.listEditors(pageIndex);
        } catch (RuntimeException e) {
            Logger2.error("ezpdf list editor annots failed: " + e);
            return new PdfAnnot[0];
        }
    }

    @Override
    public final int historySize() {
        androidx.lifecycle.h1_2 history = this.history;
        synchronized (history.c) {
            return ((ArrayDeque) history.d).size();
        }
    }

    /**
     * Returns the serial of the entry at the head of the history deque, which is where push puts
     * entries, and 0 when the history is empty.
     */
    public final long latestHistoryRevision() {
        androidx.lifecycle.h1_2 history = this.history;
        synchronized (history.c) {
            HistoryAction head = (HistoryAction) ((ArrayDeque) history.d).peek();
            return head == null ? 0L : head.serial;
        }
    }

    @Override
    public final float getFontSize(int pageIndex, int oid) {
        PdfAnnot info = findAnnotInfo(pageIndex, oid);
        if (info != null && info.role == 2 && info.opacity > 0) {
            return info.opacity;
        }
        return 28f;
    }

    @Override
    public final AnnotationInfo getFieldInfo(int pageIndex, int oid) {
        return ((PdfFormWidgets) services.forms).getWidget(pageIndex, oid);
    }

    @Override
    public final PageLayout hitTest(int pageIndex, PointF pagePt) {
        if (pagePt == null) return null;
        PdfAnnot[] all = listAnnotations(pageIndex);
        // topmost annotation first, with a small touch slop around its bounds
        for (int i = all.length - 1; i >= 0; i--) {
            PdfAnnot info = all[i];
            if (info == null) continue;
            RectF b = info.bounds;
            String name = info.name;
            if (name.isEmpty() || info.role == 0 || info.hidden) continue;
            float pad = 4f;
            if (pagePt.x < b.left - pad || pagePt.x > b.right + pad
                    || pagePt.y < b.top - pad || pagePt.y > b.bottom + pad) continue;
            return new PageLayout(((PdfAnnotationManager) services.manager).getAnnotationId(name), new RectF(b),
                    TextLayoutUtils.mapRawToIndex(info.type), info.role,
                    AnnotationDomain.fromCode(info.domain));
        }
        return null;
    }

    /**
     * Looks up the annotation's current bounds, type and domain in the page listing. When the name
     * is not listed, it returns an empty rect together with the given fallback label index and
     * domain.
     */
    public final PageLayout buildAnnotRef(int pageIndex, String name, int role,
            int fallbackLabelSrc, AnnotationDomain fallbackDomain) {
        int annotId = ((PdfAnnotationManager) services.manager).getAnnotationId(name);
        for (PdfAnnot info : listAnnotations(pageIndex)) {
            if (info != null && name.equals(info.name)) {
                return new PageLayout(annotId, new RectF(info.bounds),
                        TextLayoutUtils.mapRawToIndex(info.type), role,
                        AnnotationDomain.fromCode(info.domain));
            }
        }
        return new PageLayout(annotId, new RectF(), fallbackLabelSrc,
                role, fallbackDomain);
    }

    /**
     * Cancels both the pending and the running page-load queues so no render from before the
     * change lands. It clears the engine's page cache under the engine lock and refreshes the
     * editor on the main thread. It then bumps revision.
     */
    public final void notifyChanged() {
        DocumentActivityHolder vh = viewHost;
        if (vh != null) {
            RequestQueues queues = (RequestQueues) vh.activity.pageLoader.queues;
            queues.cancelAll((ArrayDeque) queues.pending);
            queues.cancelAll((ArrayDeque) queues.running);
            ReaderGestureHandler handler = vh.activity.docView;
            if (handler != null) {
                final EzPdfEditorEngine engine;
                final EditorController editor;
                // The handler's engine and editor are read under its lock into locals, and the
                // work is then done outside that lock.
                synchronized (handler) {
                    engine = handler.directEngine;
                    editor = handler.directEditor;
                }
                if (engine != null) {
                    synchronized (engine.lock) {
                        engine.pageCache.d();
                    }
                }
                if (editor != null) {
                    TaskRunnable r = new TaskRunnable(
                            handler, false,
                            editor, 25);
                    // Runs the refresh at once on the main thread, and otherwise posts it to the
                    // handler.
                    if (Looper.myLooper() == Looper.getMainLooper()) r.run();
                    else handler.post(r);
                }
            }
        }
        synchronized (this) {
            revision++;
        }
    }

    @Override
    public final PageLayout moveAnnotation(int pageIndex, int annotId, RectF newPageBounds) {
        if (annotId == 0) return null;
        RectF before = annotationStore.boundsOf(pageIndex, annotId);

        PdfAnnotationManager mgr = (PdfAnnotationManager) services.manager;
        boolean moved = false;
        RectF target = TextLayoutUtils.normalizeRect(newPageBounds);
        if (target != null) {
            synchronized (mgr.lock) {
                // Named annotations are moved by name, and their entry in the manager's tertiary
                // map is removed. Unnamed ones are moved by their listing position, held in page,
                // and a negative position is refused.
                PdfAnnot liveAnnot = mgr.findAnnotationById(pageIndex, annotId);
                if (liveAnnot != null) {
                    if (!liveAnnot.name.isEmpty()) {
                        String acroName = liveAnnot.name;
                        if (!acroName.isEmpty()) {
                            synchronized (mgr.lock) {
                                if (((PdfCore) mgr.primary)
                                        .setAnnotRect(pageIndex, TextLayoutUtils.normalizeRect(target), acroName)) {
                                    ((HashMap) mgr.tertiary).remove(acroName);
                                    moved = true;
                                }
                            }
                        }
                    } else {
                        int sourceIndex = liveAnnot.page;
                        if (sourceIndex >= 0 && ((PdfCore) mgr.primary)
                                .setAnnotRectAt(pageIndex, sourceIndex, target)) {
                            moved = true;
                        }
                    }
                }
            }
        }

        if (!moved) return null;

        RectF after = annotationStore.boundsOf(pageIndex, annotId);
        if (before != null) {
            // When the new bounds cannot be read back, the requested rect is recorded in their
            // place.
            RectF newBounds = after == null ? newPageBounds : after;
            AnnotationRecord b = new AnnotationRecord(0, pageIndex, null,
                    before, null, null, null, null, null,
                    0, 0, null, null, null);
            AnnotationRecord a = new AnnotationRecord(0, pageIndex, null,
                    newBounds, null, null, null, null, null,
                    0, 0, null, null, null);
            annotationStore.commit(pageIndex, annotId, b, a, true);
        } else {
            // Without the old bounds the move cannot be undone, so it is reported and nothing is
            // committed, though the annotation has already moved.
            annotationStore.reportError("a move of an annotation whose rectangle could not be read");
        }

        // The result is looked up in three steps: a hit test at the centre of the requested rect
        // is used when it finds this same id, then the listing entry, and last a generic layout
        // with label -1 and role 0.
        PageLayout res = hitTest(pageIndex,
                new PointF(newPageBounds.centerX(), newPageBounds.centerY()));
        if (res != null && res.pageIndex == annotId) {
            return res;
        }
        PdfAnnot info = findAnnotInfo(pageIndex, annotId);
        if (info != null) {
            return new PageLayout(annotId, new RectF(info.bounds),
                    TextLayoutUtils.mapRawToIndex(info.type), info.role,
                    AnnotationDomain.fromCode(info.domain));
        }
        Logger2.error("ezpdf move: annotation " + annotId + " on page " + pageIndex
                + " moved, but could not be re-read afterwards (no centre hit, no listing entry); "
                + "its selection falls back to generic");
        return new PageLayout(annotId, new RectF(newPageBounds), -1, 0,
                AnnotationDomain.NONE);
    }

    /**
     * Opens the stream as a PKCS#12 key store and returns a signer for the first alias that has
     * both a private key and an X.509 certificate. The same password unlocks both the store and
     * the key. Any failure while reading is wrapped in a PdfException with its cause attached.
     */
    public final androidx.room.a0_2 loadPkcs12Signer(InputStream pkcs12, char[] password)
            throws PdfException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(pkcs12, password);
            for (java.util.Enumeration<String> e = keyStore.aliases(); e.hasMoreElements(); ) {
                String alias = e.nextElement();
                if (!keyStore.isKeyEntry(alias)) continue;
                Key key = keyStore.getKey(alias, password);
                if (!(key instanceof PrivateKey)) continue;
                Certificate leaf = keyStore.getCertificate(alias);
                if (!(leaf instanceof X509Certificate)) continue;
                // Only the X.509 entries of the stored chain are kept; when none remain, the chain
                // is just the leaf certificate.
                ArrayList<X509Certificate> chain = new ArrayList<X509Certificate>();
                Certificate[] raw = keyStore.getCertificateChain(alias);
                if (raw != null) {
                    for (Certificate c : raw) {
                        if (c instanceof X509Certificate) chain.add((X509Certificate) c);
                    }
                }
                if (chain.isEmpty()) chain.add((X509Certificate) leaf);
                return new androidx.room.a0_2(
                        (PrivateKey) key,
                        (X509Certificate) leaf, chain);
            }
        } catch (Exception e) {
            throw new PdfException(
                    FlagUtils.describe(e, new StringBuilder("could not read the PKCS#12 file: ")), e);
        }
        // Reached when every alias was skipped, including the case of a store with no aliases at
        // all.
        throw new PdfException(
                "the PKCS#12 file holds no entry with both a private key and an X.509 certificate");
    }
}
