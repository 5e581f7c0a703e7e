/*
 * Collects many small callback implementations in one class, with the integer given to the
 * constructor choosing which branch zza and create take, alongside static helpers that need no
 * instance. Most interface callbacks do nothing, return constants, or return
 * PipelineResults.getDefault().zbl(), while zza turns recognizer output into OcrResult or
 * OcrResultLine objects. deleteSpansAroundSelection removes whole EmojiSpan ranges around a
 * collapsed cursor, and isActionAllowed decides whether an edit action applies to a page element.
 * snapRectToGuides moves a rectangle onto the nearest container or guide line, using
 * SnapAccumulator objects that the considerSnapTargets family fills in.
 */
package vision.text;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;

import androidx.fragment.app.n0_2;

import actions.ActionStore;

import app.io.DataSourceSetter;
import app.ocr.frame.FrameDefaults;
import app.support2.ListEntry;
import app.ui.ActionDependency;
import app.ui.ActionFragment2;
import app.util.PipelineResults;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbkf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zboi;
import com.google.android.gms.internal.mlkit_vision_text_common.zzbu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzl;
import com.google.android.gms.internal.mlkit_vision_text_common.zzu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzv;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvb;
import com.google.android.gms.internal.mlkit_vision_text_common.zzy;
import com.google.android.gms.tasks.OnFailureListener;

import cache.StringUtil;

import components.ComponentContainer;
import components.ComponentFactory;

import converters.RectUtils;

import decoding.Decoder;
import decoding.DecoderCallback;

import document.scanner.util.ScannerUtils;

import drawing.Stroke;
import drawing.StrokeCollection;

import android.view.inputmethod.InputConnection;

import app.editor.model.EditAction;
import app.editor.model.PageElement;

import io.filter.CharPredicate;

import loading.HideLoadingRunnable;

import nativeads.NativeAdLoaderListener;

import ocr.OcrResult;
import ocr.OcrResultLine;

import containers.RestrictedContainer;

import snapping.SnapAccumulator;
import snapping.SnapResult;

import androidx.emoji2.text.EmojiSpan;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OptionalModuleHelper implements HideLoadingRunnable, ComponentFactory, com.google.android.libraries.vision.visionkit.pipeline.alt.a_2, zzu, DataSourceSetter, StringUtil, zbkf, DecoderCallback, CharPredicate, OnFailureListener, NativeAdLoaderListener {

    /**
     * Chooses the branch in zza and create: 7 selects the OcrResult branch of zza, 2 selects the
     * ActionFragment2 branch of create, and any other value takes each method's default branch.
     */
    public final int variant;

    public OptionalModuleHelper(int i) {
        this.variant = i;
    }

    @Override
    public void accept(n0_2 value) {
    }

    /**
     * Accepts every character except tab, newline, carriage return and space, so 'a' gives true
     * and '\n' gives false.
     */
    @Override
    public boolean test(char c) {
        return !(c == '\t' || c == '\n' || c == '\r' || c == ' ');
    }

    /**
     * Reports false for every opened decoder; the close callback below ignores its arguments.
     */
    @Override
    public boolean onDecoderOpened(Decoder decoder) {
        return false;
    }

    @Override
    public void onDecoderClosed(Decoder decoder, boolean z) {
    }

    @Override
    public void updateDigest(byte[] bArr, Object obj, MessageDigest messageDigest) {
    }

    /**
     * All three frame-processing callbacks ignore their inputs and return
     * PipelineResults.getDefault().zbl().
     */
    @Override
    public byte[] processYuvFrame(long j, long j2, ByteBuffer byteBuffer, ByteBuffer byteBuffer2, ByteBuffer byteBuffer3, int i, int i2, int i3, int i4, int i5, int i6) {
        return PipelineResults.getDefault().zbl();
    }

    @Override
    public byte[] process(long j, long j2, long j3, byte[] bArr, int i, int i2, int i3, int i4) {
        return PipelineResults.getDefault().zbl();
    }

    @Override
    public byte[] processBitmap(long j, long j2, Bitmap bitmap, int i, int i2, int i3, int i4) {
        return PipelineResults.getDefault().zbl();
    }

    @Override
    public void start(long j) {
    }

    @Override
    public void waitUntilIdle(long j) {
    }

    /**
     * Each initialize callback returns 1 whatever its arguments, stop always reports true, and
     * start, waitUntilIdle and close do nothing.
     */
    @Override
    public long initializeIsolationCallback() {
        return 1L;
    }

    @Override
    public void close(long j, long j2, long j3, long j4, long j5) {
    }

    @Override
    public long initializeFrameBufferReleaseCallback(long j) {
        return 1L;
    }

    @Override
    public long initializeFrameManager() {
        return 1L;
    }

    @Override
    public long initialize(byte[] bArr, long j, long j2, long j3, long j4, long j5) {
        return 1L;
    }

    @Override
    public boolean stop(long j) {
        return true;
    }

    @Override
    public long initializeResultsCallback() {
        return 1L;
    }

    @Override
    public void zba() {
    }

    /**
     * With variant 7 the argument must be a zzvb and is wrapped in an OcrResult; every other
     * variant casts it to zzl, so an argument of the wrong type throws ClassCastException.
     */
    @Override
    public Object zza(Object obj) {
        switch (this.variant) {
            case 7: {
                zzvb result = (zzvb) obj;
                return new OcrResult(result);
            }
            default: {
                zzl line = (zzl) obj;
                zzv frameDefaults = FrameDefaults.DEFAULT;
                // The bounding rectangle below is derived from these corner points rather than
                // read separately from the line.
                List corners = ScannerUtils.cornerPoints(line.zzb);
                // When zzy.zzb reports true for zze, the text falls back to the empty string.
                String text = zzy.zzb(line.zze) ? "" : line.zze;
                Rect boundingBox = ScannerUtils.boundingRect(corners);
                // Language falls back to "und" under the same zzy.zzb check.
                String language = zzy.zzb(line.zzg) ? "und" : line.zzg;
                // Child elements come from passing the zza array through zzbu.zza together with a
                // RectUtils(12) instance.
                List elements = zzbu.zza(Arrays.asList(line.zza), new RectUtils(12));
                float boxValue = line.zzb.zze;
                return new OcrResultLine(text, boundingBox, corners, language, elements);
            }
        }
    }

    /**
     * Casts to zboi and returns its zbc(); any other argument type throws ClassCastException.
     */
    @Override
    public Object zba(Object obj) {
        return ((zboi) obj).zbc();
    }

    /**
     * Returns the value of the first ListEntry, or null for a null or empty list; later entries
     * are ignored, so [entryA, entryB] yields entryA.getValue().
     */
    @Override
    public Object apply(Object obj) {
        List list = (List) obj;
        if (list != null && !list.isEmpty()) {
            return ((ListEntry) list.get(0)).getValue();
        }
        return null;
    }

    /**
     * The registry must be a RestrictedContainer or the cast throws; variant 2 pulls three dependencies
     * from it by class.
     */
    @Override
    public Object create(ComponentContainer modelRegistry) {
        switch (this.variant) {
            case 2: {
                RestrictedContainer factory = (RestrictedContainer) modelRegistry;
                return new ActionFragment2((app.ui.StringUtil) factory.get(app.ui.StringUtil.class), (ActionStore) factory.get(ActionStore.class), (ActionDependency) factory.get(ActionDependency.class));
            }
            default:
                // Every variant other than 2 builds a StrokeCollection over the container's Stroke
                // provider instead of over a resolved instance.
                return new StrokeCollection(((RestrictedContainer) modelRegistry).getProvider(Stroke.class));
        }
    }

    /**
     * Both setDataSource overloads expect an AssetFileDescriptor and pass its descriptor, start
     * offset and length, so only the asset's slice of the underlying file is read.
     */
    @Override
    public void setDataSource(MediaExtractor mediaExtractor, Object obj) throws IOException {
        AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) obj;
        mediaExtractor.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
    }

    @Override
    public void setDataSource(MediaMetadataRetriever mediaMetadataRetriever, Object obj) {
        AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) obj;
        mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
    }

    /**
     * GET_SIGNATURES asks the package manager to fill the signatures field; an unknown package
     * name raises NameNotFoundException to the caller.
     */
    public Signature[] getSignatures(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(str, PackageManager.GET_SIGNATURES).signatures;
    }

    @Override
    public void onFailure(Exception exc) {
        Log.e("OptionalModuleUtils", "Failed to request modules install request", exc);
    }

    /**
     * Deletes the full extent of every EmojiSpan found within i units before and i2 units after a
     * collapsed cursor, and returns whether anything was deleted. With z true the units are code
     * points, and a broken surrogate pair on either side aborts with false; with z false they are
     * chars clamped to the text. For example, in "ab😀c" with the cursor at 4, i=1, i2=0 and z
     * true, the walk back passes the low then the high surrogate and gives start 2, so span 2..4
     * is deleted.
     */
    public static boolean deleteSpansAroundSelection(InputConnection coreEditor, Editable editable, int i, int i2, boolean z) {
        int codePointStartIndex;
        int iEndOffset;
        if (editable == null || i < 0 || i2 < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        // Only a collapsed cursor qualifies; a missing selection or a range selection returns
        // false without editing.
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        if (z) {
            int iMax = Math.max(i, 0);
            int length = editable.length();
            // walk back over iMax code points; an unpaired surrogate gives -1
            if (selectionStart >= 0 && length >= selectionStart && iMax >= 0) {
                int index = selectionStart;
                boolean isLowSurrogateFound = false;
                while (true) {
                    // Stops once the requested number of code points has been consumed, which
                    // leaves the index on a code point boundary.
                    if (iMax == 0) {
                        codePointStartIndex = index;
                        break;
                    }
                    index--;
                    // Running off the start is accepted unless a low surrogate is still waiting
                    // for its high half.
                    if (index < 0) {
                        codePointStartIndex = isLowSurrogateFound ? -1 : 0;
                        break;
                    }
                    char charAtSelection = editable.charAt(index);
                    // A pending low surrogate must be preceded by a high surrogate to count as one
                    // code point; anything else is malformed.
                    if (isLowSurrogateFound) {
                        if (!Character.isHighSurrogate(charAtSelection)) {
                            codePointStartIndex = -1;
                            break;
                        }
                        iMax--;
                        isLowSurrogateFound = false;
                    } else if (!Character.isSurrogate(charAtSelection)) {
                        iMax--;
                    } else if (Character.isHighSurrogate(charAtSelection)) {
                        codePointStartIndex = -1;
                        break;
                    } else {
                        // The low surrogate is held until the next step checks for its high half.
                        isLowSurrogateFound = true;
                    }
                }
            } else {
                codePointStartIndex = -1;
            }
            int iMax2 = Math.max(i2, 0);
            int length2 = editable.length();
            // walk forward over iMax2 code points; an unpaired surrogate gives -1
            if (selectionEnd >= 0 && length2 >= selectionEnd && iMax2 >= 0) {
                int index = selectionEnd;
                boolean isHighSurrogateFound = false;
                while (true) {
                    if (iMax2 == 0) {
                        iEndOffset = index;
                        break;
                    }
                    // Reaching the end clamps to the text length unless a high surrogate is still
                    // unpaired.
                    if (index >= length2) {
                        iEndOffset = isHighSurrogateFound ? -1 : length2;
                        break;
                    }
                    char ch2 = editable.charAt(index);
                    if (isHighSurrogateFound) {
                        if (!Character.isLowSurrogate(ch2)) {
                            iEndOffset = -1;
                            break;
                        }
                        iMax2--;
                        index++;
                        isHighSurrogateFound = false;
                    } else if (!Character.isSurrogate(ch2)) {
                        iMax2--;
                        index++;
                    } else if (Character.isLowSurrogate(ch2)) {
                        // A low surrogate with no high surrogate before it is malformed.
                        iEndOffset = -1;
                        break;
                    } else {
                        // The high surrogate advances the index but counts only once its low half
                        // follows.
                        index++;
                        isHighSurrogateFound = true;
                    }
                }
            } else {
                iEndOffset = -1;
            }
            if (codePointStartIndex == -1 || iEndOffset == -1) {
                return false;
            }
        } else {
            // Here the counts are plain char offsets clamped into 0..length, so cursor 3 with i=5
            // gives start 0.
            codePointStartIndex = Math.max(selectionStart - i, 0);
            iEndOffset = Math.min(selectionEnd + i2, editable.length());
        }
        // Spans that intersect the window are returned, so a span only partly inside it still
        // counts.
        EmojiSpan[] spanArr = editable.getSpans(codePointStartIndex, iEndOffset, EmojiSpan.class);
        if (spanArr == null || spanArr.length <= 0) {
            return false;
        }
        // Widens the deletion to the union of the window and every found span so no emoji is left
        // half deleted, then clamps the bounds into the text.
        int iMax3 = codePointStartIndex;
        int iMin = iEndOffset;
        for (EmojiSpan span : spanArr) {
            iMax3 = Math.min(editable.getSpanStart(span), iMax3);
            iMin = Math.max(editable.getSpanEnd(span), iMin);
        }
        int deleteStartIndex = Math.max(iMax3, 0);
        int deleteEndIndex = Math.min(iMin, editable.length());
        // The delete is wrapped in a batch edit on the InputConnection so the editor receives it
        // as one grouped change.
        coreEditor.beginBatchEdit();
        editable.delete(deleteStartIndex, deleteEndIndex);
        coreEditor.endBatchEdit();
        return true;
    }

    /**
     * Returns false for a null or non-resizable element. For any action other than INSPECT, a bold
     * element refuses it, and several actions are answered by a single flag: EDIT by italic,
     * CROP_IMAGE by underline, REPLACE_IMAGE by strike, the six ALIGN actions by hidden, the two
     * DISTRIBUTE actions by animated, and the front and back actions by shadowed. INSPECT and
     * every remaining action are checked against the list built below.
     */
    public static boolean isActionAllowed(PageElement pageElement, EditAction editAction) {
        if (pageElement == null) {
            return false;
        }
        // shadowed gates BRING_TO_FRONT and SEND_TO_BACK both in the direct checks and in each
        // scale list.
        boolean z = pageElement.shadowed;
        if (!pageElement.isResizable()) {
            return false;
        }
        EditAction editAction2 = EditAction.INSPECT;
        if (editAction != editAction2) {
            if (pageElement.bold) {
                return false;
            }
            if (editAction == EditAction.EDIT) {
                return pageElement.italic;
            }
            if (editAction == EditAction.CROP_IMAGE) {
                return pageElement.underline;
            }
            if (editAction == EditAction.REPLACE_IMAGE) {
                return pageElement.strike;
            }
            if (editAction == EditAction.ALIGN_LEFT || editAction == EditAction.ALIGN_CENTER || editAction == EditAction.ALIGN_RIGHT || editAction == EditAction.ALIGN_TOP || editAction == EditAction.ALIGN_MIDDLE || editAction == EditAction.ALIGN_BOTTOM) {
                return pageElement.hidden;
            }
            if (editAction == EditAction.DISTRIBUTE_HORIZONTAL || editAction == EditAction.DISTRIBUTE_VERTICAL) {
                return pageElement.animated;
            }
            if (editAction == EditAction.BRING_TO_FRONT || editAction == EditAction.SEND_TO_BACK) {
                return z;
            }
        }
        // The list depends on scale: 2 adds edit, duplicate, delete and geometry; 3 adds crop,
        // replace, both rotations and delete; 4 adds alignment, distribution, duplicate, delete
        // and geometry; any other scale leaves only INSPECT. So INSPECT is allowed for every
        // resizable element even when bold, and with scale 3 ROTATE_LEFT gives true while
        // DUPLICATE gives false.
        List list = new ArrayList();
        if (!pageElement.isResizable()) {
            list = Collections.emptyList();
        } else {
            list.add(editAction2);
            int i = pageElement.scale;
            if (i != 2) {
                EditAction editAction3 = EditAction.DELETE;
                if (i != 3) {
                    if (i == 4) {
                        list.add(EditAction.ALIGN_LEFT);
                        list.add(EditAction.ALIGN_CENTER);
                        list.add(EditAction.ALIGN_RIGHT);
                        list.add(EditAction.ALIGN_TOP);
                        list.add(EditAction.ALIGN_MIDDLE);
                        list.add(EditAction.ALIGN_BOTTOM);
                        list.add(EditAction.DISTRIBUTE_HORIZONTAL);
                        list.add(EditAction.DISTRIBUTE_VERTICAL);
                        list.add(EditAction.DUPLICATE);
                        list.add(editAction3);
                        if (z) {
                            list.add(EditAction.BRING_TO_FRONT);
                            list.add(EditAction.SEND_TO_BACK);
                        }
                        list.add(EditAction.GEOMETRY);
                    }
                } else {
                    list.add(EditAction.CROP_IMAGE);
                    list.add(EditAction.REPLACE_IMAGE);
                    list.add(EditAction.ROTATE_LEFT);
                    list.add(EditAction.ROTATE_RIGHT);
                    list.add(editAction3);
                    if (z) {
                        list.add(EditAction.BRING_TO_FRONT);
                        list.add(EditAction.SEND_TO_BACK);
                    }
                }
            } else {
                list.add(EditAction.EDIT);
                list.add(EditAction.DUPLICATE);
                list.add(EditAction.DELETE);
                list.add(EditAction.GEOMETRY);
                if (z) {
                    list.add(EditAction.BRING_TO_FRONT);
                    list.add(EditAction.SEND_TO_BACK);
                }
            }
        }
        return list.contains(editAction);
    }

    /**
     * Snaps a copy of rectF on each axis independently, leaving the input unchanged. Its left,
     * center and right, and then its top, center and bottom, are compared with the container
     * rectF2's edges and center at priority 0, and with the edges and centers of each guide
     * rectangle at priority 1. The threshold is five times f with f floored at 0.1, so f=2 gives
     * 10 and f=0 gives 0.5. An empty container returns the unsnapped copy.
     */
    public static SnapResult snapRectToGuides(RectF rectF, RectF rectF2, ArrayList arrayList, float f) {
        RectF snapped = new RectF(rectF);
        if (!rectF2.isEmpty()) {
            float fMax = Math.max(0.0f, Math.max(0.1f, f) * 5.0f);
            SnapAccumulator snapAccumulator = new SnapAccumulator();
            float[] xCandidates = new float[3];
            xCandidates[0] = snapped.left;
            xCandidates[1] = snapped.centerX();
            xCandidates[2] = snapped.right;
            considerSnapTargets(snapAccumulator, xCandidates, rectF2.left, fMax, 0, -1);
            considerSnapTargets(snapAccumulator, xCandidates, rectF2.centerX(), fMax, 0, 0);
            considerSnapTargets(snapAccumulator, xCandidates, rectF2.right, fMax, 0, 1);
            int i = 0;
            while (i < arrayList.size()) {
                RectF rectF3 = (RectF) arrayList.get(i);
                if (rectF3 != null && !rectF3.isEmpty()) {
                    addHorizontalCandidates(snapAccumulator, xCandidates, rectF3.left, rectF2, fMax, -1);
                    addHorizontalCandidates(snapAccumulator, xCandidates, rectF3.centerX(), rectF2, fMax, 0);
                    addHorizontalCandidates(snapAccumulator, xCandidates, rectF3.right, rectF2, fMax, 1);
                }
                i++;
            }
            SnapAccumulator snapAccumulator2 = new SnapAccumulator();
            float[] yCandidates = {snapped.top, snapped.centerY(), snapped.bottom};
            considerSnapTargets(snapAccumulator2, yCandidates, rectF2.top, fMax, 0, -1);
            considerSnapTargets(snapAccumulator2, yCandidates, rectF2.centerY(), fMax, 0, 0);
            considerSnapTargets(snapAccumulator2, yCandidates, rectF2.bottom, fMax, 0, 1);
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                RectF rectF4 = (RectF) arrayList.get(i2);
                if (rectF4 != null && !rectF4.isEmpty()) {
                    addVerticalCandidates(snapAccumulator2, yCandidates, rectF4.top, rectF2, fMax, -1);
                    addVerticalCandidates(snapAccumulator2, yCandidates, rectF4.centerY(), rectF2, fMax, 0);
                    addVerticalCandidates(snapAccumulator2, yCandidates, rectF4.bottom, rectF2, fMax, 1);
                }
            }
            // Each delta is target minus candidate, so offsetting by bestDelta puts the chosen
            // edge or center exactly on its target.
            if (snapAccumulator.found) {
                snapped.offset(snapAccumulator.bestDelta, 0.0f);
            }
            if (snapAccumulator2.found) {
                snapped.offset(0.0f, snapAccumulator2.bestDelta);
            }
            // An axis with no snap reports NaN as its target and 0 as its guide, so the found
            // flags are what tell a real center snap, which also has guide 0, from no snap.
            return new SnapResult(
                    snapped,
                    snapAccumulator.found,
                    snapAccumulator2.found,
                    snapAccumulator.found ? snapAccumulator.bestTarget : Float.NaN,
                    snapAccumulator2.found ? snapAccumulator2.bestTarget : Float.NaN,
                    snapAccumulator.found ? snapAccumulator.bestGuide : 0,
                    snapAccumulator2.found ? snapAccumulator2.bestGuide : 0
            );
        }
        return new SnapResult(snapped, false, false, Float.NaN, Float.NaN, 0, 0);
    }

    /**
     * Offers candidate f against target f3: the candidate is ignored beyond distance f4, otherwise
     * it is stored when the accumulator is empty or the rule below picks it. The stored delta is
     * f3 - f, so candidate 98 with target 100 stores delta 2 and distance 2.
     */
    public static void updateBestSnap(SnapAccumulator snapAccumulator, float f, float f3, float f4, int i, int i2) {
        float f5 = f3 - f;
        float fAbs = Math.abs(f5);
        if (fAbs > f4) {
            return;
        }
        if (snapAccumulator.found) {
            float f6 = snapAccumulator.bestDistance;
            // keep the current snap unless this one is closer, or equally close with a lower priority
            if (!(fAbs < f6 - 0.001f) && (!(Math.abs(fAbs - f6) <= 0.001f) || i >= snapAccumulator.bestPriority)) {
                return;
            }
        }
        snapAccumulator.found = true;
        snapAccumulator.bestDistance = fAbs;
        snapAccumulator.bestDelta = f5;
        snapAccumulator.bestTarget = f3;
        snapAccumulator.bestPriority = i;
        snapAccumulator.bestGuide = i2;
    }

    /**
     * Tests snapping one horizontal edge to f2. The target must lie within rectF3; a trial copy
     * then has its left edge (z) or right edge (z2) moved there, or stays unchanged if neither is
     * set. The snap is offered only if the trial is at least f4 wide and inside rectF3. For
     * example, rect 10..50 with z true, target 45 and minimum width 10 gives a trial 5 wide, which
     * is rejected.
     */
    public static void considerLeftRightSnap(SnapAccumulator snapAccumulator, RectF rectF, boolean z, boolean z2, float f, float f2, RectF rectF3, float f3, int i, float f4, int i2) {
        if (f2 < rectF3.left || f2 > rectF3.right) {
            return;
        }
        RectF rectF4 = new RectF(rectF);
        if (z) {
            rectF4.left = f2;
        } else if (z2) {
            rectF4.right = f2;
        }
        if (rectF4.width() < f4) return;
        if (rectF4.left < rectF3.left) return;
        if (rectF4.right > rectF3.right) return;
        updateBestSnap(snapAccumulator, f, f2, f3, i, i2);
    }

    /**
     * Vertical counterpart of considerLeftRightSnap, applying the same bounds and minimum-size
     * checks to the top (z) or bottom (z2) against rectF3.
     */
    public static void considerTopBottomSnap(SnapAccumulator snapAccumulator, RectF rectF, boolean z, boolean z2, float f, float f2, RectF rectF3, float f3, int i, float f4, int i2) {
        if (f2 < rectF3.top || f2 > rectF3.bottom) {
            return;
        }
        RectF rectF4 = new RectF(rectF);
        if (z) {
            rectF4.top = f2;
        } else if (z2) {
            rectF4.bottom = f2;
        }
        if (rectF4.height() < f4) return;
        if (rectF4.top < rectF3.top) return;
        if (rectF4.bottom > rectF3.bottom) return;
        updateBestSnap(snapAccumulator, f, f2, f3, i, i2);
    }

    /**
     * Guide lines outside the container's horizontal span are skipped; those inside compete at
     * priority 1, so a container target at the same distance wins.
     */
    public static void addHorizontalCandidates(SnapAccumulator snapAccumulator, float[] fArr, float f, RectF rectF, float f2, int i) {
        float f3 = rectF.left;
        float f4 = rectF.right;
        if (f < f3 || f > f4) {
            return;
        }
        considerSnapTargets(snapAccumulator, fArr, f, f2, 1, i);
    }

    /**
     * Applies the same container filter as addHorizontalCandidates on the vertical axis.
     */
    public static void addVerticalCandidates(SnapAccumulator snapAccumulator, float[] fArr, float f, RectF rectF, float f3, int i) {
        float f4 = rectF.top;
        float f5 = rectF.bottom;
        if (f < f4 || f > f5) {
            return;
        }
        considerSnapTargets(snapAccumulator, fArr, f, f3, 1, i);
    }

    /**
     * Compares each candidate in fArr with the single target f, using the same threshold and tie
     * rule as updateBestSnap, where distances within 0.001 count as equal. A tie needs a strictly
     * lower priority to replace the stored snap, so the first candidate at a given distance and
     * priority is kept. For example, candidates {0, 50, 100} with target 103 and threshold 5 let
     * only 100 qualify, storing delta 3.
     */
    public static void considerSnapTargets(SnapAccumulator snapAccumulator, float[] fArr, float f, float f3, int i, int i2) {
        for (float f4 : fArr) {
            float f5 = f - f4;
            float fAbs = Math.abs(f5);
            if (!(fAbs > f3)) {
                if (snapAccumulator.found) {
                    float f6 = snapAccumulator.bestDistance;
                    if (!(fAbs < f6 - 0.001f) && (!(Math.abs(fAbs - f6) <= 0.001f) || i >= snapAccumulator.bestPriority)) {
                        continue;
                    }
                }
                snapAccumulator.found = true;
                snapAccumulator.bestDistance = fAbs;
                snapAccumulator.bestDelta = f5;
                snapAccumulator.bestTarget = f;
                snapAccumulator.bestPriority = i;
                snapAccumulator.bestGuide = i2;
            }
        }
    }
}
