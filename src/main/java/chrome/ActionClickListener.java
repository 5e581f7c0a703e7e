/*
 * Routes one click handler class to many unrelated targets. Each instance pairs a target object
 * with an integer kind, and onClick casts the target to the type that kind implies and forwards
 * the click. Simple kinds dismiss a sheet or dialog, or call a static click handler on the target
 * view. Kind 15 opens a reply composer over a comment tool's popup. Any kind not listed treats the
 * target as a value-entry sheet and commits its text. Kind and target are fixed at construction,
 * so a mismatched pair fails with ClassCastException only when the view is clicked.
 */
package chrome;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.h1_2;

import com.applovin.impl.c9_2;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.datepicker.p_2;
import com.mbridge.msdk.config.dynamic.baseview.ComponentButton;
import com.mbridge.msdk.config.dynamic.baseview.ComponentFrameLayout;
import com.mbridge.msdk.config.dynamic.baseview.ComponentGridView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentHorizontalScrollView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentImageView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentInduceClickView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentLinearLayout;
import com.mbridge.msdk.config.dynamic.baseview.ComponentListView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentRelativeLayout;
import com.mbridge.msdk.config.dynamic.baseview.ComponentScrollView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentTextView;
import com.mbridge.msdk.config.dynamic.baseview.cusview.MoreOfferContainerView;
import com.mbridge.msdk.config.dynamic.baseview.cusview.SoundImageView;
import com.mbridge.msdk.config.dynamic.baseview.webview.ComponentWebView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.bridge.TaggedHolder;
import app.comment.CommentSheet;
import app.comment.CommentTool;
import app.create.FileTypeDialog;
import app.dispatch.AnnotationSummary;
import app.form.ui.ValueSheet;
import app.forms.FormField;
import app.pdf.render.AnnotationSession;
import app.pdf.render.CertificateSigningTask;
import app.pdf.render.DocumentLoadState;
import app.pdf.render.ValueLookupTask;
import app.support2.ActionCallback;
import app.support2.MultiRoleHandler;
import app.task.TaskKey;
import app.task.TaskRunner;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * The object the click acts on; its runtime type must match the cast made by the switch case
     * for kind.
     */
    public final Object target;

    /**
     * Picks the switch branch in onClick; values with no case of their own (for example 4 to 9,
     * 13, 14, 29 and up, or negatives) fall through to the default value-sheet branch.
     */
    public final int kind;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Mode 1 is the same mode that BottomSheetPanel uses for a cancel-style dismiss.
            case 0: ((SheetOverlay) target).dismiss(1); break;
            case 1: {
                ProgressCardDialog dialog = (ProgressCardDialog) target;
                // The callback is taken and cleared, and the button is disabled before the
                // callback runs, so repeated taps run it at most once.
                Runnable action = dialog.onCancel;
                dialog.onCancel = null;
                dialog.cancelButton.setEnabled(false);
                if (action != null) { action.run(); }
            } break;
            case 2: {
                CancelListener listener = ((SignPlaceBar) target).listener;
                // With no listener set, the click does nothing.
                if (listener != null) { listener.onCancel(); }
            } break;
            // Forwards the click, with the clicked view, to a static handler on the ad view class.
            case 3: MaxNativeAdView.b((MaxNativeAd) target, v); break;
            case 10: ((p_2) target).c(); throw null;
            case 11: MoreOfferContainerView.c((MoreOfferContainerView) target, v); break;
            case 12: SoundImageView.b((SoundImageView) target, v); break;
            case 15: {
                CommentSheet composer = (CommentSheet) target;
                // The composer's owner must be the relay; a null owner makes the click a no-op.
                MultiRoleHandler relay = (MultiRoleHandler) composer.owner;
                if (relay != null) {
                    CommentTool tool = (CommentTool) relay.secondary;
                    AnnotationSummary item = (AnnotationSummary) relay.primary;
                    // The reply composer is built only when the tool has a host, a primary popup
                    // and a container; otherwise the click does nothing.
                    if (tool.host != null) {
                        BottomSheetPanel parent = tool.primaryPopup;
                        if (parent != null && tool.container != null) {
                            // One-element arrays let the callbacks created below share the new
                            // sheet and the frame handle, which exists only after setCurrentFrame
                            // returns.
                            CommentSheet[] holder = new CommentSheet[1];
                            long[] handle = new long[1];
                            CommentSheet sheet = holder[0] = new CommentSheet(tool.container.getContext(), tool.container.getContext().getString(R.string.chrome_comment_reply_composer_title), tool.container.getContext().getString(R.string.chrome_comment_reply_composer_subtitle), new h1_2(tool, parent, holder, handle, item));
                            // The same object serves as both the back and the close action, so
                            // both leave the composer the same way.
                            c9_2 goBack = new c9_2(tool, parent, sheet, handle, item, 4);
                            sheet.setBackAction(goBack);
                            sheet.setCloseAction(goBack);
                            // The handle is stored after the callbacks are built; they read
                            // handle[0] only when they run, and by then it is set.
                            handle[0] = tool.setCurrentFrame(sheet);
                            // Posting defers the task until after this click has been handled and
                            // the sheet is in the frame.
                            sheet.post(new app.back.TaskRunner(sheet, 6));
                        }
                    }
                }
            } break;
            case 16: ComponentButton.a((ComponentButton) target, v); break;
            case 17: ComponentFrameLayout.a((ComponentFrameLayout) target, v); break;
            case 18: ComponentGridView.a((ComponentGridView) target, v); break;
            case 19: ComponentHorizontalScrollView.a((ComponentHorizontalScrollView) target, v); break;
            case 20: ComponentImageView.a((ComponentImageView) target, v); break;
            case 21: ComponentInduceClickView.a((ComponentInduceClickView) target, v); break;
            case 22: ComponentLinearLayout.a((ComponentLinearLayout) target, v); break;
            case 23: ComponentListView.a((ComponentListView) target, v); break;
            case 24: ComponentRelativeLayout.a((ComponentRelativeLayout) target, v); break;
            case 25: ComponentScrollView.a((ComponentScrollView) target, v); break;
            case 26: ComponentTextView.a((ComponentTextView) target, v); break;
            case 27: ((FileTypeDialog) target).dismiss(); break;
            case 28: ComponentWebView.a((ComponentWebView) target, v); break;
            default: {
                // Any kind without its own case reaches here and requires a ValueSheet target.
                ValueSheet dialog = (ValueSheet) target;
                EditText input = dialog.input;
                DocumentLoadState completion = dialog.callback;
                // Without a completion callback the click is ignored.
                if (completion != null) {
                    Activity activity = completion.context;
                    TaggedHolder bridge = completion.store;
                    AtomicBoolean sheetAttached = completion.started;
                    AtomicBoolean submitted = completion.finished;
                    AtomicBoolean handled = completion.cancelled;
                    DialogHandle[] overlays = completion.layers;
                    // Null editor text is treated as an empty string.
                    String value = input.getText() != null ? input.getText().toString() : "";
                    TaskKey key = completion.options;
                    // Only the first entry of the overlay array gets its status updated.
                    DialogHandle overlay = overlays[0];
                    FormField field = completion.request;
                    // If the typed text equals the field's current value, it is applied directly
                    // and no lookup is queued.
                    if (field.value.equals(value)) {
                        // unchanged value: apply once without a lookup
                        if (handled.compareAndSet(false, true)) {
                            submitted.set(true);
                            // Status 2 is set only when the sheet is attached and an overlay
                            // exists.
                            if (sheetAttached.get() && overlay != null) { overlay.setStatus(2); }
                            bridge.onItemSelected(key, false, field);
                        }
                    } else {
                        // For a changed value, a lookup is queued only while the first callback
                        // exists and is active; otherwise the click does nothing.
                        ActionCallback status = completion.callbacks[0];
                        if (status != null && status.isActive()) {
                            TaskRunner queue = completion.callbacks2;
                            AnnotationSession session = completion.document;
                            // Queues a lookup for the new value under this key, followed by a task
                            // that carries the shared flags. If the queue rejects the submission,
                            // an error message is shown instead.
                            if (!queue.submit(key, new ValueLookupTask(session, key, value, 0), new CertificateSigningTask(activity, overlays, sheetAttached, status, handled, submitted, bridge, 1))) {
                                status.showError(activity.getString(R.string.chrome_form_action_failed));
                            }
                        }
                    }
                }
            } break;
        }
    }
}
