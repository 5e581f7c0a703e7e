/*
 * Drives the form-field overlay of one page view as a state machine held in state, whose first
 * value is a mode: 1 idle, 2 a selected field, 3 an armed creation tool, 4 a press in progress, 5
 * a drag preview and 6 a request in flight. Touches arrive through onTouchDown, onTouchMove and
 * onTouchUp, which hit test the snapshot list, preview moves, resizes or new fields, and end by
 * selecting a field or calling startCreateField, dispatchAction or startFieldAction. Those request
 * paths bump revision, record a TaskKey in activeRequest with a fallback state and rect, then
 * submit work to the view's form dispatcher or open an editor sheet or dialog. Replies come back
 * through finishRequest or onEditorCancelled, which act only when isCurrentRequest matches the key
 * against the live revision, page token and field. setPageSize must run before any touch is
 * accepted, and most state changes redraw through setState, setDragState or restoreState.
 */
package forms.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.ui.TabIndicatorHelper;

import chrome.DialogHandle;
import chrome.DispatchingCallback;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;

import app.bridge.TaggedHolder;

import app.support2.ActionCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.forms.FetchTask;
import app.forms.FormField;
import app.forms.FormFieldBounds;
import app.forms.FormFieldOptions;

import app.support.MultiTaskHelper;

import app.task.TaskKey;
import app.task.TaskRunner;

import app.form.ui.ChoiceSheet;
import app.form.ui.PropertiesSheet;
import app.form.ui.SheetProps;
import app.form.ui.ValueSheet;

import app.jaldetro.engine.ChoiceBinding;

import app.pdf.storage.SettingsResult;

import app.pdf.render.AcceptAction;
import app.pdf.render.ActivityHost;
import app.pdf.render.AnnotationSession;
import app.pdf.render.CertificatePickClickListener;
import app.pdf.render.ChromeLayoutManager;
import app.pdf.render.DismissSaveListener;
import app.pdf.render.DocumentLoadState;
import app.pdf.render.PdfPageView;
import app.pdf.render.RejectAction;
import app.pdf.render.TranslationStepListener;
import app.pdf.render.AnnotationUtils;
import app.pdf.render.ViewerFormBridge;

/**
 * Owns all form-field overlay interaction state for one visible page view:
 * touch gestures, field creation, and coordination of asynchronous form edits.
 */
public final class FormFieldController {
    public final TabIndicatorHelper geometry;     // Shared form-field overlay geometry helper.
    public final FetchTask snapshots;             // Latest page snapshot used for interactive hit testing.
    public final MultiTaskHelper host;            // Host that receives overlay invalidations and error reports.
    public final float touchSlop;                 // Minimum movement before a field candidate becomes a gesture.

    /**
     * Current render state, starting idle in mode 1 with type 7, no field or rect, and revision 0;
     * this class replaces it with a new object on every change.
     */
    public FormFieldOptions state = new FormFieldOptions(1, 7, null, null, false, 0L);
    public long revision;                        // Monotonic UI-state revision; stale callbacks cannot mutate the current overlay.
    public int pageId = -1;                      // Current page token; -1 blocks touch handling until setPageSize runs.
    /**
     * Page size in the same coordinates as field bounds; setPageSize stores 0 for NaN, infinite or
     * non-positive input, and onTouchDown refuses touches while either side is 0.
     */
    public float width;
    public float height;
    public boolean active;                       // True while one gesture owns the touch sequence.
    public int touchMode = 1;                    // Tap action mode captured at DOWN; 1 is the plain tap.
    public int resizeMode = 1;                   // Drag handle captured at DOWN; 1 and 2 move the field.
    public float startX, startY, anchorX, anchorY; // Raw and view-local points captured at DOWN.
    public boolean moved;                        // True once the gesture was given up after crossing the slop threshold.
    public FormField hitField;                   // Field under the DOWN point, or the selected field.
    public FormFieldOptions pendingState;        // Render state retained at DOWN for tap/restore semantics.
    public FormFieldBounds dragRect;             // Rect the active drag is moving/resizing from.
    public TaskKey activeRequest;                // Current asynchronous form request, if any.
    public FormFieldOptions committedState;      // State to restore if the active request cannot commit.
    public FormFieldBounds committedRect;        // Rect requested by the active request, if any.

    public FormFieldController(float slop, TabIndicatorHelper geometryHelper, FetchTask snapshotHandler, MultiTaskHelper hostOperations) {
        // Non-finite slop becomes 0 and negative slop is raised to 0, so any movement at all then
        // leaves the slop. host is stored without a null check, and nearly every state change
        // reads host.target.
        touchSlop = Float.isNaN(slop) || Float.isInfinite(slop) ? 0f : Math.max(0f, slop);
        geometry = Objects.requireNonNull(geometryHelper, "geometry");
        snapshots = Objects.requireNonNull(snapshotHandler, "snapshots");
        host = hostOperations;
    }

    /**
     * The identity test lets two nulls match; otherwise isSameFieldAs decides, and a null first
     * argument with a non-null second returns false.
     */
    public static boolean sameField(FormField first, FormField second) {
        return first == second || first != null && first.isSameFieldAs(second);
    }

    /**
     * Stricter than sameField: it also compares type flags, bounds, name, value, default value,
     * choice arrays element by element and the boolean and length attributes. finishRequest uses
     * it to decide whether the settled selection differs from the fallback and so needs a revision
     * bump.
     */
    public static boolean sameFieldDeep(FormField first, FormField second) {
        if (first == second) return true;
        if (first == null || !first.isSameFieldAs(second)) return false;
        return first.flags == second.flags && Objects.equals(first.bounds, second.bounds) && Objects.equals(first.name, second.name) && Objects.equals(first.value, second.value) && Objects.equals(first.defaultValue, second.defaultValue) && Arrays.equals(first.getChoices(), second.getChoices()) && first.readOnly == second.readOnly && first.required == second.required && first.multiline == second.multiline && first.maxLength == second.maxLength && first.hidden == second.hidden;
    }

    // Arms the creation tool for the given field type; the next tap or drag places the field.
    public final void beginCreateTool(int type) {
        // Only types 1 to 4 can be created; any other value throws before state is touched, with
        // the type named from the table below, or the word null for values outside 1 to 7.
        if (type != 1 && type != 2 && type != 3 && type != 4) {
            String typeName;
            switch (type) {
                case 1:
                    typeName = "TEXT";
                    break;
                case 2:
                    typeName = "CHECKBOX";
                    break;
                case 3:
                    typeName = "RADIO";
                    break;
                case 4:
                    typeName = "CHOICE";
                    break;
                case 5:
                    typeName = "LIST";
                    break;
                case 6:
                    typeName = "SIGNATURE";
                    break;
                case 7:
                    typeName = "UNSUPPORTED";
                    break;
                default:
                    typeName = "null";
                    break;
            }
            throw new IllegalArgumentException("Unsupported creation type: ".concat(typeName));
        }
        // The gesture and any pending request are dropped first, so a reply to an older request no
        // longer matches activeRequest; mode 3 with the type in the second slot is what the touch
        // handlers later read as the armed tool.
        resetGesture();
        clearPending();
        setState(3, type, null, null, false, true);
    }

    // Executes a form action on a field (move, fill, properties, delete) and restores the previous state if it cannot start.
    public final void dispatchAction(int requestKind, FormField field, FormFieldBounds nextRect, FormFieldOptions previousState) {
        resetGesture();
        // Pre-increment gives this request its own revision, which goes into the key; any later
        // revision bump makes the key fail isCurrentRequest.
        long nextRevision = ++revision;
        // committedState is the fallback shown if the request fails or is cancelled; committedRect
        // is the rect a move asked for, used by finishRequest when the reply carries no matching
        // field.
        committedState = new FormFieldOptions(previousState.pageIndex, previousState.fieldFlags, previousState.field, previousState.bounds, previousState.visible, nextRevision);
        committedRect = nextRect;
        String defaultValue = field.defaultValue;
        String value = field.value;
        int type = field.flags;
        // Key values in order: the new revision, the page token, the field generation and the
        // request kind (3 move, 4 fill, 5 properties, 6 delete).
        TaskKey key = new TaskKey(nextRevision, pageId, field.generation, requestKind);
        activeRequest = key;
        // Mode 6 marks the request in flight and shows the field at the requested rect, or at the
        // fallback rect when none is given, as with fill, properties and delete. state is assigned
        // directly here, so the redraw waits until the outcome below is known.
        state = new FormFieldOptions(6, 7, field, nextRect != null ? nextRect : committedState.bounds, false, revision);
        boolean started;
        // A move is submitted to the dispatcher as a background task; a missing dispatcher counts
        // as not started.
        if (requestKind == 3) {
            TaskRunner runner = ((PdfPageView) host.target).formActionDispatcher;
            started = runner == null ? false : runner.submit(key, new DispatchingCallback(host, key, nextRect, 21), new RejectAction(host, 3));
        } else if (requestKind == 4) {
            PdfPageView view = (PdfPageView) host.target;
            // Read-only fields and type 7 cannot be filled: the failure goes straight to the view
            // controller's finishRequest with success false, and started stays true because that
            // call does the reporting.
            if (!field.readOnly && type != 7) {
                // Types 2 and 3 skip any editor and are submitted directly; every other type needs
                // the dispatcher for its editor's later submit.
                if (type != 2 && type != 3) {
                    TaskRunner runner = view.formActionDispatcher;
                    Context context = view.context;
                    if (runner != null) {
                        // Type 1 opens a text value sheet. The listener, the dismiss watcher and
                        // the ActionCallback share the AtomicBoolean flags and one-slot arrays, so
                        // an object built early can still reach the sheet, handle and callback
                        // created after it.
                        if (type == 1) {
                            AnnotationSession session = view.pdfEngine;
                            TaggedHolder holder = new TaggedHolder(view, 27);
                            Activity activity = AnnotationUtils.findActivity(context);
                            // Without a hosting Activity no sheet can be shown, so the request is
                            // cancelled through onEditorCancelled, which restores the fallback
                            // when the key is still current.
                            if (activity == null) {
                                view.formController.onEditorCancelled(key);
                            } else {
                                AtomicBoolean accepted = new AtomicBoolean();
                                AtomicBoolean dismissed = new AtomicBoolean();
                                AtomicBoolean applied = new AtomicBoolean();
                                AtomicBoolean awaiting = new AtomicBoolean(true);
                                DialogHandle[] handleRef = new DialogHandle[1];
                                ValueSheet[] sheetRef = new ValueSheet[1];
                                ActionCallback[] callbackRef = new ActionCallback[1];
                                String title = AnnotationUtils.resolveLabel(activity, field, R.string.chrome_form_fill_text_field);
                                String text = field.name;
                                boolean required = field.required;
                                boolean multiline = field.multiline;
                                DocumentLoadState listener = new DocumentLoadState(sheetRef, handleRef, field, applied, accepted, awaiting, holder, key, callbackRef, runner, session, activity);
                                ValueSheet sheet = new ValueSheet(activity, title, text, required, multiline, listener);
                                sheetRef[0] = sheet;
                                // The handle is put in handleRef before ActionCallback wraps it,
                                // so the DocumentLoadState listener built earlier can reach it
                                // through the array.
                                DialogHandle handle = handleRef[0] = AnnotationUtils.createFormHandler(activity, sheet, true, new TranslationStepListener(2, holder, key, awaiting, accepted, dismissed));
                                callbackRef[0] = new ActionCallback(sheet, handle);
                                View input = sheet.input;
                                // Focus plus showSoftInput opens the keyboard on the input right
                                // away; if the manager lookup returns null, only focus is
                                // requested.
                                input.requestFocus();
                                InputMethodManager inputMethodManager = (InputMethodManager) sheet.getContext()
                                        .getSystemService("input_method");
                                if (inputMethodManager != null) {
                                    inputMethodManager.showSoftInput(input, 0);
                                }
                            }
                        } else if (type != 4 && type != 5) {
                            // Type 6 shows a one-item list dialog whose action and fallback title
                            // depend on field.hidden; types 4 and 5 take the choice sheet further
                            // down, and any other type fails through finishRequest.
                            if (type == 6) {
                                boolean signed = field.hidden;
                                String action = context.getString(signed ? R.string.form_clear_signature_title
                                        : R.string.form_digital_signature_action);
                                AtomicBoolean accepted = new AtomicBoolean();
                                AtomicBoolean dismissed = new AtomicBoolean();
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                String fallbackTitle = context.getString(signed ? R.string.form_signed_field
                                        : R.string.form_signature_field);
                                // Title precedence is value if non-empty, else defaultValue if
                                // non-empty, else the fallback string; value "" with defaultValue
                                // "Sign here" gives "Sign here". Both strings are read with
                                // length(), so they must be non-null here.
                                String dialogTitle = defaultValue;
                                if (value.length() > 0) {
                                    dialogTitle = value;
                                } else if (dialogTitle.length() <= 0) {
                                    dialogTitle = fallbackTitle;
                                }
                                Dialog dialog = builder.setTitle(dialogTitle)
                                        .setItems(new String[]{action}, new CertificatePickClickListener(view, accepted, signed, key, field))
                                        .setNegativeButton(android.R.string.cancel, null).create();
                                // The item listener and the dismiss listener share the accepted
                                // flag, and the dismiss listener also gets dismissed and the key
                                // to settle the request.
                                dialog.setOnDismissListener(new DismissSaveListener(view, accepted, dismissed, key));
                                dialog.show();
                            } else {
                                // A type with no editor path ends here as a failed fill.
                                view.formController.finishRequest(key, false, false, null);
                            }
                        } else {
                            AnnotationSession session = view.pdfEngine;
                            TaggedHolder holder = new TaggedHolder(view, 27);
                            Activity activity = AnnotationUtils.findActivity(context);
                            if (activity == null) {
                                view.formController.onEditorCancelled(key);
                            } else {
                                // An empty choice list shows a short toast and cancels the request
                                // instead of opening an empty sheet.
                                String[] choices = field.getChoices();
                                if (choices.length == 0) {
                                    Toast.makeText(activity, R.string.chrome_form_no_choices, 0).show();
                                    view.formController.onEditorCancelled(key);
                                } else {
                                    AtomicBoolean accepted = new AtomicBoolean();
                                    AtomicBoolean dismissed = new AtomicBoolean();
                                    AtomicBoolean applied = new AtomicBoolean();
                                    AtomicBoolean awaiting = new AtomicBoolean(true);
                                    DialogHandle[] handleRef = new DialogHandle[1];
                                    ChoiceSheet[] sheetRef = new ChoiceSheet[1];
                                    ActionCallback[] callbackRef = new ActionCallback[1];
                                    String title = AnnotationUtils.resolveLabel(activity, field, R.string.chrome_form_choose_value);
                                    String text = field.name;
                                    DocumentLoadState listener = new DocumentLoadState(sheetRef, handleRef, field, applied, accepted, awaiting, holder, key, callbackRef, runner, session, activity);
                                    ChoiceSheet sheet = new ChoiceSheet(activity, title, choices, text, listener);
                                    sheetRef[0] = sheet;
                                    DialogHandle handle = handleRef[0] = AnnotationUtils.createFormHandler(activity, sheet, false, new TranslationStepListener(0, holder, key, awaiting, accepted, dismissed));
                                    callbackRef[0] = new ActionCallback(sheet, handle);
                                }
                            }
                        }
                        // Every editor path counts as started, even one that cancelled itself
                        // above, because that path already reported through the view's controller.
                        started = true;
                    } else {
                        started = false;
                    }
                } else {
                    TaskRunner runner = view.formActionDispatcher;
                    if (runner != null) {
                        // Check boxes and radio buttons change without a dialog; they are
                        // submitted with an AcceptAction and a RejectAction, and submit's boolean
                        // result becomes started.
                        started = runner.submit(key, new AcceptAction(host, key, 1), new RejectAction(host, 2));
                    } else {
                        started = false;
                    }
                }
            } else {
                view.formController.finishRequest(key, false, false, null);
                started = true;
            }
        } else if (requestKind == 5) {
            // Properties need both the dispatcher and an Activity; a missing Activity cancels the
            // request as the fill sheets do.
            PdfPageView view = (PdfPageView) host.target;
            TaskRunner runner = view.formActionDispatcher;
            if (runner != null) {
                Context context = view.context;
                AnnotationSession session = view.pdfEngine;
                TaggedHolder holder = new TaggedHolder(view, 27);
                Activity activity = AnnotationUtils.findActivity(context);
                if (activity == null) {
                    view.formController.onEditorCancelled(key);
                } else {
                    String text = field.name;
                    // The properties sheet is seeded from the field: name and label from
                    // defaultValue and value, the value text only for type 1, choices joined into
                    // lines, and checked from isEnabledValue on field.name.
                    SheetProps props = new SheetProps();
                    props.value = "";
                    props.options = "";
                    props.name = defaultValue;
                    props.label = value;
                    props.value = type == 1 ? text : "";
                    props.options = AnnotationUtils.joinLines(field.getChoices());
                    props.checked = AnnotationUtils.isEnabledValue(text);
                    // Attribute bits come from field.maxLength: bit value 1 sets readOnly, 2 sets
                    // required and 0x1000 sets multiline, so 0x1003 turns on all three.
                    int flags = field.maxLength;
                    props.required = (flags & 2) != 0;
                    props.readOnly = (flags & 1) != 0;
                    props.multiline = (flags & 0x1000) != 0;
                    // The show flags pick the sections: value and multiline for type 1, checked
                    // for types 2 and 3, options for types 4 and 5.
                    props.showValue = type == 1;
                    props.showChecked = type == 2 || type == 3;
                    props.showOptions = type == 4 || type == 5;
                    props.showMultiline = type == 1;
                    AtomicBoolean accepted = new AtomicBoolean();
                    AtomicBoolean dismissed = new AtomicBoolean();
                    AtomicBoolean applied = new AtomicBoolean();
                    AtomicBoolean awaiting = new AtomicBoolean(true);
                    DialogHandle[] handleRef = new DialogHandle[1];
                    PropertiesSheet[] sheetRef = new PropertiesSheet[1];
                    ActionCallback[] callbackRef = new ActionCallback[1];
                    String title = AnnotationUtils.resolveLabel(activity, field, R.string.chrome_form_sheet_props_title);
                    DocumentLoadState listener = new DocumentLoadState(sheetRef, handleRef, field, applied, accepted, awaiting, holder, key, callbackRef, runner, session, activity);
                    PropertiesSheet sheet = new PropertiesSheet(activity, title, props, listener);
                    sheetRef[0] = sheet;
                    DialogHandle handle = handleRef[0] = AnnotationUtils.createFormHandler(activity, sheet, true, new TranslationStepListener(1, holder, key, awaiting, accepted, dismissed));
                    callbackRef[0] = new ActionCallback(sheet, handle);
                }
                started = true;
            } else {
                started = false;
            }
        } else if (requestKind == 6) {
            TaskRunner runner = ((PdfPageView) host.target).formActionDispatcher;
            if (runner != null) {
                // Kind 6 is submitted with code 0 on both callbacks; any other kind leaves started
                // false.
                started = runner.submit(key, new AcceptAction(host, key, 0), new RejectAction(host, 0));
            } else {
                started = false;
            }
        } else {
            started = false;
        }
        // On a failed start the fallback is read before clearPending wipes it, then the error
        // shows and the state is restored; the key check skips this when an editor path already
        // cleared the request. A started request redraws only if it is still active and in mode 6,
        // since state was assigned without setState.
        if (!started) {
            if (key.equals(activeRequest)) {
                FormFieldOptions restored = committedState;
                clearPending();
                host.showFormError(key.kind);
                restoreState(restored);
                return;
            }
        } else if (key.equals(activeRequest) && state.pageIndex == 6) {
            ((PdfPageView) host.target).invalidateOverlay();
        }
    }

    /**
     * Forgets the in-flight request with its fallback state and rect, so any late reply fails
     * isCurrentRequest; it neither changes state nor redraws.
     */
    public final void clearPending() {
        activeRequest = null;
        committedState = null;
        committedRect = null;
    }

    // Resets gesture fields to their idle defaults.
    public final void resetGesture() {
        // touchMode and resizeMode return to 1, the plain tap and plain move values; callers that
        // still need gesture fields must copy them first, as onTouchUp does.
        active = false;
        moved = false;
        touchMode = 1;
        resizeMode = 1;
        hitField = null;
        dragRect = null;
        pendingState = null;
    }

    // Starts one field creation of a supported type in the given rectangle.
    public final void startCreateField(int type, FormFieldBounds rect) {
        // Unlike beginCreateTool, an unsupported type or a null rect returns quietly.
        if (type != 1 && type != 2 && type != 3 && type != 4) {
            return;
        }
        if (rect != null) {
            resetGesture();
            long nextRevision = ++revision;
            // The fallback is the armed tool in mode 3, so a failed creation leaves the tool ready
            // for another try; the key uses kind 2 and 0 in its third slot, as no field exists
            // yet.
            committedState = new FormFieldOptions(3, type, null, null, false, nextRevision);
            committedRect = rect;
            TaskKey key = new TaskKey(nextRevision, pageId, 0, 2);
            activeRequest = key;
            state = new FormFieldOptions(6, type, null, rect, false, revision);
            TaskRunner runner = ((PdfPageView) host.target).formActionDispatcher;
            // A missing dispatcher or a refused submit shows the error and restores the armed
            // tool; otherwise the pending preview is drawn.
            if (runner == null || !runner.submit(key, new ChoiceBinding(host, key, type, rect, 3), new RejectAction(host, 1))) {
                if (key.equals(activeRequest)) {
                    FormFieldOptions restored = committedState;
                    clearPending();
                    host.showFormError(key.kind);
                    restoreState(restored);
                    return;
                }
            } else if (key.equals(activeRequest) && state.pageIndex == 6) {
                ((PdfPageView) host.target).invalidateOverlay();
            }
        }
    }

    // Drops the gesture, any pending request and the overlay.
    public final void cancelCreation() {
        // The revision bump in setState makes the key of any request still in flight stale.
        resetGesture();
        clearPending();
        setState(1, 7, null, null, false, true);
    }

    // Returns whether the key is the live request of the given kind for the current page and revision.
    public final boolean isCurrentRequest(TaskKey requestKey, int kind, boolean requireCurrentField) {
        // A key is live only if it equals activeRequest, has the asked kind, carries the current
        // revision in timeMs and pageId in width, and the overlay is still in mode 6; a revision
        // bump or setPageSize therefore makes it stale.
        if (requestKey == null || activeRequest == null || !activeRequest.equals(requestKey) || requestKey.kind != kind || requestKey.timeMs != revision || requestKey.width != pageId || state.pageIndex != 6) return false;
        // With requireCurrentField, the field shown in state must have objectNumber equal to the
        // key's width and generation equal to its height; without it, the key's height must be 0,
        // as in creation keys.
        if (requireCurrentField) {
            FormField currentField = state.field;
            return currentField != null && currentField.objectNumber == requestKey.width && currentField.generation == requestKey.height;
        }
        return requestKey.height == 0;
    }

    // Starts the form action chosen by a tap on the selected field.
    public final void startFieldAction(int action) {
        // Action 0 is treated as 1, and 1 does nothing, as does a call with no selected field.
        if (action == 0) action = 1;
        FormFieldOptions current = state;
        FormField field = current.field;
        if (action != 1 && field != null) {
            int kind = 4;
            if (action == 2) {
                // Fill (action 2) is refused up front for read-only fields and type 7 with error
                // kind 4, before any request state changes; type 0 throws a NullPointerException
                // through throw null.
                if (field.readOnly) {
                    host.showFormError(4);
                    return;
                }
                int type = field.flags;
                if (type == 0) {
                    throw null;
                }
                if (type == 7) {
                    host.showFormError(4);
                    return;
                }
            }
            // Action 2 maps to kind 4 fill, 3 to kind 5 properties and 4 to kind 6; any other
            // action returns without effect.
            if (action != 2) {
                if (action == 3) {
                    kind = 5;
                } else {
                    if (action != 4) {
                        return;
                    }
                    kind = 6;
                }
            }
            FormFieldBounds currentRect = current.bounds;
            // The fallback is the field selected in mode 2 at the rect shown now, which may differ
            // from field.bounds, or at field.bounds when no rect is shown.
            FormFieldBounds rect = currentRect == null ? field.bounds : currentRect;
            dispatchAction(kind, field, null, new FormFieldOptions(2, 7, field, rect, true, revision));
        }
    }

    // Completes the active request and settles the overlay on the committed field.
    public final boolean finishRequest(TaskKey requestKey, boolean success, boolean dismissed, FormField returnedField) {
        // A committed and dismissed result notifies the document activity before the currency
        // check, so even a reply dropped below as stale triggers markRecovery and the chrome
        // refresh; a null link in the chain stops it.
        if (requestKey != null && success && dismissed) {
            ViewerFormBridge changeListener = ((PdfPageView) host.target).formChangeListener;
            if (changeListener != null) {
                ActivityHost documentHost = changeListener.owner.formListener;
                if (documentHost != null) {
                    DocumentActivity activity = ((ActivityHost) documentHost).activity;
                    activity.markRecovery("form");
                    ChromeLayoutManager chromeLayout = activity.chromeHost;
                    if (chromeLayout != null) {
                        chromeLayout.refreshInsets();
                    }
                    activity.refreshChrome();
                }
            }
        }
        // A null key maps to kind 0 and is rejected; a stale key that is still the active one
        // clears the pending fields, and false tells the caller nothing was applied.
        int kind = requestKey != null ? requestKey.kind : 0;
        if (kind == 0 || !isCurrentRequest(requestKey, kind, true)) {
            if (requestKey != null && requestKey.equals(activeRequest)) clearPending();
            return false;
        }
        // The fallback values are copied before clearPending nulls them.
        FormFieldOptions previousState = committedState;
        FormFieldBounds previousRect = committedRect;
        clearPending();
        // Failure shows the error for this kind and returns to the fallback state.
        if (!success) {
            host.showFormError(kind);
            restoreState(previousState);
            return true;
        }
        // A success that was not dismissed restores the fallback without a message.
        if (!dismissed) {
            restoreState(previousState);
            return true;
        }
        // A successful kind 6 leaves nothing to select, so the overlay goes idle with a revision
        // bump.
        if (kind == 6) {
            setState(1, 7, null, null, false, true);
            return true;
        }

        // The returned field is used only if its objectNumber and generation match the key's width
        // and height; otherwise the fallback's field, and with neither the overlay goes idle.
        FormField committedField = returnedField != null && returnedField.objectNumber == requestKey.width && returnedField.generation == requestKey.height ? returnedField : previousState != null ? previousState.field : null;
        if (committedField == null) {
            setState(1, 7, null, null, false, true);
            return true;
        }

        FormFieldBounds finalRect = committedField.bounds;
        // A move whose reply has no matching field keeps the requested rect, when there is one,
        // rather than the field's old bounds.
        if (kind == 3 && (returnedField == null || returnedField.objectNumber != requestKey.width || returnedField.generation != requestKey.height) && previousRect != null) finalRect = previousRect;
        // revision is bumped only when there was no fallback or the field or rect changed; a fill
        // returning an identical field at the same rect leaves it unchanged.
        setState(2, 7, committedField, finalRect, true, previousState == null || !sameFieldDeep(previousState.field, committedField) || !Objects.equals(previousState.bounds, finalRect));
        return true;
    }

    public final void setPageSize(float nextWidth, float nextHeight) {
        // Non-finite or non-positive sizes become 0, which makes onTouchDown reject touches until
        // a valid size arrives.
        width = Float.isNaN(nextWidth) || Float.isInfinite(nextWidth) || nextWidth <= 0f ? 0f : nextWidth;
        height = Float.isNaN(nextHeight) || Float.isInfinite(nextHeight) || nextHeight <= 0f ? 0f : nextHeight;
        // The page token comes from the snapshot handler and everything resets with a revision
        // bump, so requests keyed to the old page or revision are ignored when they return.
        pageId = snapshots.index;
        resetGesture();
        clearPending();
        setState(1, 7, null, null, false, true);
    }

    // Ends an active gesture, restoring the DOWN state unless the gesture was given up.
    public final void flushPending() {
        // moved is true only for a tap action given up past the slop, which already restored; in
        // every other case, a drag preview included, the state saved at DOWN comes back.
        if (!active) return;
        if (!moved) restoreState(pendingState);
        resetGesture();
    }

    /** Begins a touch gesture on a field, the creation tool or the selection. */
    public final boolean onTouchDown(int newMode, int newResizeMode, float newStartX, float newStartY, float newAnchorX, float newAnchorY) {
        // pageId starts at -1 and sizes at 0, so touches are refused until setPageSize has run
        // with a valid size.
        if (pageId < 0 || width <= 0f || height <= 0f) return false;
        // A new DOWN while a gesture is still active ends the old one first, restoring its saved
        // state.
        if (active) flushPending();
        startX = newStartX;
        startY = newStartY;
        anchorX = newAnchorX;
        anchorY = newAnchorY;
        // 0 is normalised to 1 for both modes; a touchMode other than 1 is a tap action on the
        // selected field, and a resizeMode other than 1 is a handle on it.
        touchMode = newMode == 0 ? 1 : newMode;
        resizeMode = newResizeMode == 0 ? 1 : newResizeMode;
        FormFieldOptions current = state;
        FormField currentField = current.field;
        // The state before this touch is kept so a tap, a given-up gesture or flushPending can
        // restore it.
        pendingState = current;

        // A tap action or a handle drag targets the selected field; otherwise hit test the snapshot from the top down.
        if (touchMode != 1 && currentField != null) hitField = currentField;
        else if (resizeMode != 1 && currentField != null) hitField = currentField;
        else {
            FormField hit = null;
            // Scanning from the last index means the last field in the list that contains the
            // point wins; edges are inclusive, so a point on a shared border goes to the later
            // field.
            for (int i = ((List) snapshots.source).size() - 1; i >= 0; i--) {
                FormField candidate = (FormField) ((List) snapshots.source).get(i);
                FormFieldBounds candidateRect = candidate.bounds;
                if (anchorX >= candidateRect.left && anchorX <= candidateRect.right && anchorY >= candidateRect.top && anchorY <= candidateRect.bottom) {
                    hit = candidate;
                    break;
                }
            }
            hitField = hit;
        }

        // Outside creation mode a touch that hits nothing is not consumed: the gesture resets, any
        // selected field is deselected with a revision bump, and false is returned.
        if (state.pageIndex != 3 && hitField == null) {
            resetGesture();
            if (state.field != null) {
                clearPending();
                setState(1, 7, null, null, false, true);
            }
            return false;
        }
        active = true;
        moved = false;
        FormFieldBounds startRect = null;
        // When the hit is the selected field, the drag starts from the rect on screen, else from
        // the field's stored bounds; in creation mode with no hit, dragRect stays null.
        if (hitField != null) startRect = sameField(state.field, hitField) ? state.bounds != null ? state.bounds : hitField.bounds : hitField.bounds;
        dragRect = startRect;
        // Mode 4 marks the press while keeping the prior type, field, rect and visibility, with no
        // revision bump.
        setState(4, current.fieldFlags, current.field, current.bounds, current.visible, false);
        return true;
    }

    /** Updates an active creation drag, move or resize and redraws the overlay. */
    public final boolean onTouchMove(float rawX, float rawY, float x, float y) {
        // Moves after a give-up, with moved true, fall through to the final return true.
        if (!active) return false;
        if (!moved) {
            // Slop is measured on raw coordinates from the DOWN raw point; once the mode has left
            // 4, the check no longer gates, so later moves always update the preview.
            boolean crossedSlop = Math.hypot(rawX - startX, rawY - startY) > touchSlop;
            int mode = state.pageIndex;
            if (mode != 4 || crossedSlop) {
                // A tap action is given up once the pointer leaves the slop: the DOWN state comes
                // back and the rest of the gesture is ignored.
                if (mode == 4 && touchMode != 1) {
                    moved = true;
                    restoreState(pendingState);
                    return true;
                }
                FormFieldOptions previous = pendingState;
                float minHeight = 24.0F;
                float maxHeight = 48.0F;
                // A creation drag grows the rect from the DOWN anchor toward the pointer in
                // view-local coordinates, with room measured from the anchor to the page edge in
                // each direction; anchor (100, 200) and pointer (60, 230) on a 600 by 800 page
                // give dx -40 leftward with room 100 and dy 30 downward with room 600.
                if (previous != null && previous.pageIndex == 3) {
                    int type = previous.fieldFlags;
                    float originX = anchorX;
                    float originY = anchorY;
                    float pageWidth = width;
                    float pageHeight = height;
                    float dx = x - originX;
                    float dy = y - originY;
                    boolean leftward = dx < 0.0F;
                    boolean upward = dy < 0.0F;
                    float spaceX = leftward ? originX : pageWidth - originX;
                    float spaceY = upward ? originY : pageHeight - originY;
                    float sizeY;
                    float sizeX;
                    // Size limits by type: type 1 is 48 to 480 wide and 24 to 240 high, type 4 is
                    // 64 to 360 by 24 to 48, other non-square types at least 8; clampSize also
                    // gets the page extent and the room on that side.
                    if (type != 2 && type != 3) {
                        if (type == 1) {
                            sizeX = TabIndicatorHelper.clampSize(Math.abs(dx), 48.0F, 480.0F, pageWidth, spaceX);
                            sizeY = TabIndicatorHelper.clampSize(Math.abs(dy), 24.0F, 240.0F, pageHeight, spaceY);
                        } else if (type == 4) {
                            sizeX = TabIndicatorHelper.clampSize(Math.abs(dx), 64.0F, 360.0F, pageWidth, spaceX);
                            sizeY = TabIndicatorHelper.clampSize(Math.abs(dy), 24.0F, 48.0F, pageHeight, spaceY);
                        } else {
                            sizeX = TabIndicatorHelper.clampSize(Math.abs(dx), 8.0F, Float.POSITIVE_INFINITY, pageWidth, spaceX);
                            sizeY = TabIndicatorHelper.clampSize(Math.abs(dy), 8.0F, Float.POSITIVE_INFINITY, pageHeight, spaceY);
                        }
                    } else {
                        // Check boxes and radio buttons stay square.
                        float pageLimit = Math.min(Math.max(0.0F, pageWidth), Math.max(0.0F, pageHeight));
                        float spaceLimit = Math.min(spaceX, spaceY);
                        sizeY = TabIndicatorHelper.clampSize(Math.max(Math.abs(dx), Math.abs(dy)), 16.0F, 64.0F, pageLimit, spaceLimit);
                        sizeX = sizeY;
                    }
                    // A leftward or upward drag moves the origin to the far side so the anchor
                    // stays a corner; the creation preview keeps the tool type and has no field.
                    FormFieldBounds nextRect = TabIndicatorHelper.computeClampedRect(leftward ? originX - sizeX : originX, upward ? originY - sizeY : originY, sizeX, sizeY, pageWidth, pageHeight);
                    setDragState(pendingState.fieldFlags, null, nextRect, false);
                    return true;
                }

                // Default resize limits are width at least 8 with no maximum and height from
                // minHeight and maxHeight above, 24 to 48, adjusted per type below.
                float maxWidth = Float.POSITIVE_INFINITY;
                float minWidth = 8.0F;
                FormField hit = hitField;
                if (hit != null) {
                    // Each move recomputes from dragRect and the DOWN anchor rather than the last
                    // move, so deltas never add up; handle 1 is treated as the plain move, 2.
                    int activeResize = resizeMode;
                    if (activeResize == 1) {
                        activeResize = 2;
                    }
                    int type = hit.flags;
                    FormFieldBounds nextRect = dragRect;
                    float dx = x - anchorX;
                    float dy = y - anchorY;
                    float pageWidth = width;
                    float pageHeight = height;
                    if (activeResize == 2) {
                        float right = nextRect.right;
                        float bottom = nextRect.bottom;
                        float top = nextRect.top;
                        float left = nextRect.left;
                        // A move keeps the size and clamps the top-left so the rect stays on the
                        // page; on a 600-wide page a rect from 500 to 580 dragged by 50 stops at
                        // left 520, right 600.
                        float maxLeft = Math.max(0.0F, Math.max(0.0F, pageWidth) - (right - left));
                        float maxTop = Math.max(0.0F, Math.max(0.0F, pageHeight) - (bottom - top));
                        float movedLeft = TabIndicatorHelper.clamp(dx + left, 0.0F, maxLeft);
                        float movedTop = TabIndicatorHelper.clamp(dy + top, 0.0F, maxTop);
                        nextRect = new FormFieldBounds(movedLeft, movedTop, nextRect.right - left + movedLeft, bottom - top + movedTop);
                    } else if ((activeResize == 3 || activeResize == 4 || activeResize == 5 || activeResize == 6) && (dx != 0.0F || dy != 0.0F)) {
                        // Handles 3 to 6 resize from a corner: 3 and 5 move the left edge, 3 and 4
                        // the top edge, otherwise the right or bottom edge moves; a zero delta
                        // leaves the rect as it was.
                        if (type != 2 && type != 3) {
                            boolean fromLeft = activeResize == 3 || activeResize == 5;
                            boolean fromTop = activeResize == 3 || activeResize == 4;
                            if (type == 1) {
                                maxWidth = 480.0F;
                                minWidth = 48.0F;
                                maxHeight = 240.0F;
                            } else if (type == 4) {
                                maxWidth = 360.0F;
                                minWidth = 64.0F;
                            } else {
                                maxHeight = Float.POSITIVE_INFINITY;
                                minHeight = 8.0F;
                            }
                            float right = nextRect.right;
                            float bottom = nextRect.bottom;
                            float top = nextRect.top;
                            float left = nextRect.left;
                            // The dragged edge follows the pointer, so a negative delta on a left
                            // or top handle grows the rect.
                            float targetWidth = right - left + (fromLeft ? -dx : dx);
                            float targetHeight = bottom - top + (fromTop ? -dy : dy);
                            // Room runs from the fixed edge to the page edge on the dragged side:
                            // right itself for a left handle, page width minus left for a right
                            // handle.
                            float spaceX = fromLeft ? right : Math.max(0.0F, pageWidth) - left;
                            float spaceY = fromTop ? bottom : Math.max(0.0F, pageHeight) - top;
                            float currentWidth = nextRect.right - left;
                            // A field already below the minimum or above the maximum uses its
                            // current size as that limit, so grabbing a handle never snaps it to
                            // the range.
                            if (currentWidth < minWidth) {
                                minWidth = currentWidth;
                            }
                            // A text field 100 wide at left 50, dragged 500 right on handle 6 of a
                            // 600-wide page, aims at 600 with room 550; the limit is 480, so the
                            // width becomes 480.
                            float widthLimit = Math.min(currentWidth > maxWidth ? currentWidth : maxWidth, Math.max(0.0F, spaceX));
                            float newWidth;
                            // When the room is below the minimum, the size can only fall to the
                            // room, never grow past the current size.
                            if (widthLimit < minWidth) {
                                newWidth = Math.min(currentWidth, Math.max(0.0F, widthLimit));
                            } else {
                                newWidth = TabIndicatorHelper.clamp(targetWidth, minWidth, widthLimit);
                            }
                            float currentHeight = bottom - top;
                            if (currentHeight < minHeight) {
                                minHeight = currentHeight;
                            }
                            float heightLimit = Math.min(currentHeight > maxHeight ? currentHeight : maxHeight, Math.max(0.0F, spaceY));
                            float newHeight;
                            if (heightLimit < minHeight) {
                                newHeight = Math.min(currentHeight, Math.max(0.0F, heightLimit));
                            } else {
                                newHeight = TabIndicatorHelper.clamp(targetHeight, minHeight, heightLimit);
                            }
                            // Only the dragged edges move; the opposite edges stay fixed.
                            if (fromLeft) {
                                left = right - newWidth;
                            }
                            if (fromTop) {
                                top = bottom - newHeight;
                            }
                            nextRect = new FormFieldBounds(left, top, newWidth + left, newHeight + top);
                        } else {
                            // Check boxes and radio buttons resize as squares along the dominant axis.
                            boolean fromLeft = activeResize == 3 || activeResize == 5;
                            boolean fromTop = activeResize == 3 || activeResize == 4;
                            // Square fields take the signed delta from whichever axis moved more
                            // and resize a single side length.
                            float step = fromLeft ? -dx : dx;
                            float stepY = fromTop ? -dy : dy;
                            if (!(Math.abs(dx) >= Math.abs(dy))) {
                                step = stepY;
                            }
                            float right = nextRect.right;
                            float left = nextRect.left;
                            float top = nextRect.top;
                            float bottom = nextRect.bottom;
                            // The side starts from the larger dimension; limits 16 and 64 widen to
                            // the current side when it lies outside them, and the room is the
                            // smaller of the two axes' room.
                            float side = Math.max(right - left, bottom - top);
                            float minSide = 16.0F;
                            if (side < 16.0F) {
                                minSide = side;
                            }
                            float sideLimit = Math.min(side > 64.0F ? side : 64.0F,
                                    Math.max(0.0F,
                                    Math.min(fromLeft ? right : Math.max(0.0F, pageWidth) - left,
                                    fromTop ? bottom : Math.max(0.0F, pageHeight) - top)));
                            float targetSide = step + side;
                            float newSide;
                            if (sideLimit < minSide) {
                                newSide = Math.min(side, Math.max(0.0F, sideLimit));
                            } else {
                                newSide = TabIndicatorHelper.clamp(targetSide, minSide, sideLimit);
                            }
                            if (fromLeft) {
                                left = right - newSide;
                            }
                            if (fromTop) {
                                top = bottom - newSide;
                            }
                            nextRect = new FormFieldBounds(left, top, left + newSide, newSide + top);
                        }
                    }
                    // Dragging a field other than the selected one bumps revision; an existing
                    // field's preview uses type 7.
                    boolean nextRevision = !sameField(state.field, hitField);
                    setDragState(7, hitField, nextRect, nextRevision);
                    return true;
                }
            }
        }
        // Moves inside the slop and moves after a give-up land here and are still consumed.
        return true;
    }

    /** Completes a drag, a creation or a tap and starts the matching action. */
    public final boolean onTouchUp(float rawX, float rawY, float x, float y) {
        if (!active) return false;
        // A fast gesture can reach UP with no move past the slop; replaying the UP point as a move
        // creates the preview before it is finished below.
        if (!moved && state.pageIndex == 4 && Math.hypot(rawX - startX, rawY - startY) > touchSlop) onTouchMove(rawX, rawY, x, y);
        // A given-up tap action already restored its state, so only the gesture fields are
        // cleared.
        if (moved) {
            resetGesture();
            return true;
        }
        if (state.pageIndex == 5) {
            // The last move is applied at the UP point, and pending values are read before
            // resetGesture clears them.
            onTouchMove(rawX, rawY, x, y);
            FormFieldOptions previous = pendingState;
            if (previous != null && previous.pageIndex == 3) {
                int tool = previous.fieldFlags;
                FormFieldBounds dropped = state.bounds;
                resetGesture();
                // The previewed rect becomes the new field's rect.
                startCreateField(tool, dropped);
                return true;
            }
            FormField field = hitField;
            FormFieldBounds previousRect = dragRect;
            FormFieldBounds nextRect = state.bounds;
            resetGesture();
            if (field != null && previousRect != null && nextRect != null) {
                long nextRevision = revision;
                FormFieldOptions editingState = new FormFieldOptions(2, 7, field, previousRect, true, nextRevision);
                // A move or resize that ends where it started just reselects the field with no
                // request; otherwise it goes out as kind 3 with the selection at the old rect as
                // fallback.
                if (previousRect.equals(nextRect)) {
                    restoreState(editingState);
                    return true;
                }
                dispatchAction(3, field, nextRect, editingState);
            }
            return true;
        }

        FormFieldOptions previous = pendingState;
        int touchType = touchMode;
        FormField field = hitField;
        float hitX = anchorX;
        float hitY = anchorY;
        resetGesture();
        // Below the slop this is a tap; a tap action restores the DOWN state, which still holds
        // the selected field, then starts the action on it.
        if (touchType != 1) {
            restoreState(previous);
            startFieldAction(touchType);
            return true;
        }
        if (previous != null && previous.pageIndex == 3) {
            int type = previous.fieldFlags;
            float defaultWidth, defaultHeight;
            switch (type) {
                case 2:
                case 3: {
                    // A creation tap places a default field at the tap point: 18 square for types
                    // 2 and 3, 140 by 28 otherwise, each shrunk to the page size, then placed by
                    // computeClampedRect.
                    defaultWidth = Math.min(18f, Math.min(Math.max(0f, width), Math.max(0f, height)));
                    defaultHeight = defaultWidth;
                    break;
                }
                default: {
                    defaultWidth = Math.min(140f, Math.max(0f, width));
                    defaultHeight = Math.min(28f, Math.max(0f, height));
                    break;
                }
            }
            FormFieldBounds rect = TabIndicatorHelper.computeClampedRect(hitX, hitY, defaultWidth, defaultHeight, width, height);
            startCreateField(type, rect);
            return true;
        }
        FormField highlighted = previous != null ? previous.field : null;
        // A second tap on the already selected field starts a fill, action 2.
        if (field != null && sameField(highlighted, field)) {
            restoreState(previous);
            startFieldAction(2);
            return true;
        }
        // A tap on another field selects it at its stored bounds with a revision bump, dropping
        // any pending request.
        if (field != null) {
            clearPending();
            setState(2, 7, field, field.bounds, true, true);
            return true;
        }
        clearPending();
        // Nothing was hit, so the overlay goes idle, bumping revision only if a field had been
        // selected.
        setState(1, 7, null, null, false, previous != null && previous.field != null);
        return true;
    }

    // Handles a fill or properties editor that closed without committing.
    public final void onEditorCancelled(TaskKey requestKey) {
        // Only fill and properties editors, kinds 4 and 5, are handled; other kinds and null keys
        // are ignored.
        if (requestKey != null) {
            int kind = requestKey.kind;
            if (kind == 4 || kind == 5) {
                // A stale but still active key only clears the pending fields; a current one
                // returns to the fallback state without an error message.
                if (!isCurrentRequest(requestKey, kind, true)) {
                    if (requestKey.equals(activeRequest)) {
                        clearPending();
                        return;
                    }
                } else {
                    FormFieldOptions restored = committedState;
                    clearPending();
                    restoreState(restored);
                }
            }
        }
    }

    // Sets the transient overlay state and redraws.
    public final void setState(int mode, int type, FormField field, FormFieldBounds rect, boolean moving, boolean nextRevision) {
        // Passing true makes every outstanding key fail the revision check in isCurrentRequest;
        // false keeps the current revision.
        if (nextRevision) revision++;
        state = new FormFieldOptions(mode, type, field, rect, moving, revision);
        ((PdfPageView) host.target).invalidateOverlay();
    }

    // Shows a drag preview unless the same preview is already on screen.
    public final void setDragState(int type, FormField field, FormFieldBounds rect, boolean nextRevision) {
        FormFieldOptions current = state;
        // Consecutive moves that yield the same preview skip the redraw and any revision bump; a
        // state with its visible flag set never matches.
        if (current.pageIndex == 5 && current.fieldFlags == type && sameField(current.field, field) && Objects.equals(state.bounds, rect) && !state.visible) {
            return;
        }
        setState(5, type, field, rect, false, nextRevision);
    }

    // Restores a previous render state under the current revision.
    public final void restoreState(FormFieldOptions restoredState) {
        // A null state, such as an unset pendingState, is ignored; the copy takes the current
        // revision rather than its saved one, so restoring never rolls revision back.
        if (restoredState == null) return;
        state = new FormFieldOptions(restoredState.pageIndex, restoredState.fieldFlags, restoredState.field, restoredState.bounds, restoredState.visible, revision);
        ((PdfPageView) host.target).invalidateOverlay();
    }
}
