/*
 * Reports the editor's caret, selection and composing range to the input method. requestUpdates
 * decides from event bits whether to push now and records the monitor flag in a.
 * updateCursorAnchorInfo reads the shared EditState, builds a CursorAnchorInfo with the selection,
 * composing text, insertion-marker box and a view-to-screen matrix, then sends it through
 * InputMethodManager. Both methods return false when the state is not both canUndo and isLoading.
 */
package androidx.room;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.InputMethodManager;

import chrome.SymbolState;
import app.editor.EditState;
import app.editor.TextEditOverlay;
import logging.Logger2;
import app.pdf.render.ReaderGestureHandler;

import java.util.List;
import java.util.Map;

/**
 * b, c and d hold different types depending on the constructor, and each method casts them to one
 * constructor's types. Calling a method on an instance built by another constructor throws
 * ClassCastException. The three-argument constructor is TextEditController's IME cursor-anchor
 * reporter (requestUpdates, updateCursorAnchorInfo); the four-argument one is the string query
 * that matchers.Chain builds.
 */
public final class o_2 {
    public final Object b;
    public final Object d;
    public final Object c;
    /**
     * Monitor flag from requestUpdates, read only by the log line; the four-argument constructor
     * stores loading here instead.
     */
    public boolean a;


    /**
     * For the IME methods, first must be the target View (later cast to ReaderGestureHandler),
     * second an EditState and third a TextEditOverlay.
     */
    public o_2(final Object first, final Object second, final Object third) {
        this.b = first;
        this.c = second;
        this.d = third;
    }


    /**
     * Clamps i into [i2, i3], lower bound first. clamp(-3, 0, 10) = 0, clamp(12, 0, 10) = 10.
     */
    public static int clamp(final int i, final int i2, final int i3) {
        if (i < i2) {
            return i2;
        }
        if (i > i3) {
            return i3;
        }
        return i;
    }

    public boolean requestUpdates(int event) {
        EditState state = (EditState) this.c;
        if ((!state.canUndo) || (!state.isLoading)) {
            a = false;
            return false;
        }

        // Bit 1 forces an immediate push and bit 2 sets the monitor flag, which also pushes. Event
        // 3 pushes with a = true, and event 0 returns true without pushing.
        a = (event & 2) != 0; // monitor
        if ((event & 1) != 0 || a) {
            return updateCursorAnchorInfo();
        }
        return true;
    }

    public boolean updateCursorAnchorInfo() {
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
        // A collapsed selection becomes a caret at textPosition; with len 5 and textPosition 9 the
        // range is 5..5.
        if (sel.isDistinct()) {
            selStart = clamp(sel.min(), 0, len);
            selEnd = clamp(sel.max(), 0, len);
        } else {
            selStart = clamp(es.textPosition, 0, len);
            selEnd = selStart;
        }
        builder.setSelectionRange(selStart, selEnd);

        if (es.hasValidSelection()) {
            int compStart = clamp(es.selectionStart, 0, len);
            // compEnd is clamped from compStart upward, so subSequence never gets a reversed
            // range. With selectionStart 4 and selectionEnd 2, the composing text is empty at 4.
            int compEnd = clamp(es.selectionEnd, compStart, len);
            builder.setComposingText(compStart, text.subSequence(compStart, compEnd));
        }

        TextEditOverlay overlay = (TextEditOverlay) this.d;
        RectF filedsRect = new RectF();
        // The mapped tempRect is preferred; an empty or NaN result falls back to the bounds of the
        // character at the caret.
        if (es.hasGeometry) {
            filedsRect.set(overlay.mapToView(es.tempRect));
        }
        if (!isUsableRect(filedsRect)) {
            int textStart = clamp(es.textPosition, 0, text.length());
            filedsRect.set(overlay.getCharBounds(textStart));
        }

        if (!isUsableRect(filedsRect)) {

        }

        if (isUsableRect(filedsRect)) {
            // Baseline is the midpoint of the line, so top 10 and bottom 30 give 20; flag 1 is
            // CursorAnchorInfo.FLAG_HAS_VISIBLE_REGION.
            builder.setInsertionMarkerLocation(filedsRect.left,  filedsRect.top, (filedsRect.top + filedsRect.bottom) * 0.5f, filedsRect.bottom, 1);
        }
        Matrix matrix = new Matrix();
        int[] screenLoc = new int[2];
        ((View) this.b).getLocationOnScreen(screenLoc);
        // Translates view-local coordinates to screen space, so a view at screen y 120 moves a
        // marker top of 10 to 130.
        matrix.setTranslate(screenLoc[0], screenLoc[1]);
        builder.setMatrix(matrix);
        CursorAnchorInfo info = builder.build();

        // Returns true only after the manager accepts the update; any Throwable, including a
        // failed cast of b, is logged and returns false.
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
     * The NaN checks are needed because RectF.isEmpty compares edges, and comparisons involving
     * NaN are false, so a NaN rect would not count as empty.
     */
    public static boolean isUsableRect(final RectF rectF) {
        return !rectF.isEmpty() && !Float.isNaN(rectF.left) && !Float.isNaN(rectF.top) && !Float.isNaN(rectF.right) && !Float.isNaN(rectF.bottom);
    }

    /**
     * Fills the fields in a different layout: ads in b, subscribable in c, vm in d and loading in
     * a.
     */
    public o_2(String vm, List ads, boolean loading, Map subscribable) {
        this.b = ads;
        this.c = subscribable;
        this.a = loading;
        this.d = vm;
    }
}
