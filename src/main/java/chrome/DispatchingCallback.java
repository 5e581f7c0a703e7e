package chrome;

import android.app.Activity;
import android.graphics.RectF;

import androidx.lifecycle.h1_2;

import ads2.NativeAdCallback;
import app.forms.FormFieldBounds;
import app.history.PdfFormWidgets;
import app.jaldetro.engine.PageEdit;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationUtils;
import app.pdf.render.PdfPageView;
import app.support.MultiTaskHelper;
import app.task.BlockingTask;
import app.task.TaskKey;

import com.briteto.pdf.edit.EzPdfEditorPage;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * One callback serving several callers, told apart by {@code kind}; each role casts the three
 * slots to its caller's types:
 * <ul>
 *   <li>12: a native ad loaded for ads2.NativeAds.loadNative (activity, callback, ad unit id).</li>
 *   <li>15: the "insertImage" page edit of app.editor.InsertImageTask (block holder, image path,
 *   bounds).</li>
 *   <li>16: the active config of a Remote Config rollouts registration (rollouts state, task,
 *   subscriber).</li>
 *   <li>20: the properties edit of a form field submitted from the properties sheet (document,
 *   task key, edited properties).</li>
 *   <li>21: the resize of a form field dragged on its page (page host, task key, new bounds).</li>
 * </ul>
 */
public final class DispatchingCallback implements NativeAd.OnNativeAdLoadedListener, PageEdit,
        OnSuccessListener<Object>, BlockingTask {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchingCallback(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 12: hands the ad to the screen's callback. An ad that arrives after its screen is
     * finishing or gone is destroyed instead, so it never outlives the activity.
     */
    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        Activity activity = (Activity) first;
        NativeAdCallback callback = (NativeAdCallback) second;
        if (activity.isFinishing() || activity.isDestroyed()) {
            ad.destroy();
            return;
        }
        callback.onNativeAdLoaded(ad);
    }

    /**
     * Kind 15: inserts the image file into the page at the bounds (left, top, right, bottom in page
     * points) and writes the new block's index into the one-element holder, -1 when refused.
     */
    @Override
    public boolean apply(EzPdfEditorPage page) {
        int[] newBlock = (int[]) first;
        newBlock[0] = page.insertImage((String) second, (float[]) third);
        return newBlock[0] >= 0;
    }

    /**
     * Kind 16: the active config fetched for a rollouts subscriber. A missing config (nothing
     * fetched yet) has no rollouts to report, so the subscriber is told nothing.
     */
    @Override
    public void onSuccess(Object activeConfig) {
        if (activeConfig == null) {
            return;
        }
        // The stand-in store never holds a config, and the subscriber stand-in has no change
        // callback: a config that did arrive leaves the subscriber as registered.
    }

    /**
     * Kinds 20 and 21: runs the form-field edit on the engine's worker and returns the field as it
     * stands afterwards, or null when the edit was refused or the field is gone. The key's width
     * and height hold the page index and the field id.
     */
    @Override
    public Object run() {
        TaskKey key = (TaskKey) second;
        int pageIndex = key.width;
        int fieldId = key.height;
        AnnotationEditor editor;
        boolean applied;
        if (kind == 20) {
            editor = (AnnotationEditor) first;
            h1_2 history = editor.history;
            applied = ((PdfFormWidgets) history.a).updateWidgetProperties(pageIndex, fieldId,
                    (androidx.room.a0_2) third);
        } else {
            PdfPageView pageView = (PdfPageView) ((MultiTaskHelper) first).target;
            editor = (AnnotationEditor) pageView.pdfEngine;
            // A drag that ended without new bounds leaves the field where it was.
            RectF bounds = third == null ? null : ((FormFieldBounds) third).toRectF();
            applied = bounds != null
                    && ((PdfFormWidgets) editor.history.a).resizeWidget(pageIndex, fieldId, bounds);
        }
        return applied ? AnnotationUtils.convertAnnotation(pageIndex, editor.getFieldInfo(pageIndex, fieldId)) : null;
    }
}
