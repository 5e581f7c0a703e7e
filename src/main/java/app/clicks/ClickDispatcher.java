/*
 * Routes taps from many screens through one View.OnClickListener: the constructor captures an
 * integer kind, a target and an argument, and onClick switches on the kind, casts the two objects
 * to the types that branch expects and runs it. The branches cover annotation tool and color
 * picks, comment and stamp sheets, file naming, OCR language choice, form field choices and
 * property edits, drawn and date signatures, font packs, font assist downloads and dialog closing.
 * No state is kept beyond the three final fields, so each instance is bound to one action for its
 * lifetime. A kind paired with objects of other types fails with a ClassCastException only when
 * clicked.
 */
package app.clicks;



import stamp.StampTarget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.a0_2;
import androidx.recyclerview.widget.RecyclerView;

import chrome.DispatchingCallback;
import chrome.BottomSheetPanel;
import chrome.MessageDialog;
import chrome.DialogHandle;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity;
import com.briteto.PDFSignatureActivity;
import com.briteto.widgets.AnnotateToolbar;
import com.mbridge.msdk.config.dynamic.baseview.cusview.FeedBackLinerLayout;

import app.util2.AppUtilsKt;

import app.comment.CommentTool;
import app.comment.CommentSheet;
import app.comment.TextCallback;


import app.create.FileTypeDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.support2.ActionCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import annotation.AnnotationDomain;

import kotlin.jvm.functions.Function1;
import functions.Action;

import app.pdf.render.ViewerActionHandler;
import app.pdf.render.CertificateSigningTask;
import app.pdf.render.DocumentLoadState;
import app.pdf.render.ValueLookupTask;
import app.pdf.render.AnnotationTool;
import app.pdf.render.PdfViewBase;
import app.pdf.render.AnnotationUtils;

import app.pdf.render2.SignBuilderView;
import app.pdf.render2.DateSignView;
import app.pdf.render2.CallbackHolder;
import app.pdf.render2.FileRequest;
import app.pdf.render2.SignToolController;
import app.pdf.render2.InkStroke;
import app.pdf.render2.InkCanvas;
import app.pdf.render2.FileHandler;

import app.galderix.FontPackDialog;
import app.galderix.FontAssistDialog;
import app.galderix.DockFontRefreshTask;

import app.pdf.storage.TaggedHolder;

import app.files.OcrLanguage;
import app.files.LanguageAdapter;

import app.task.TaskKey;

import app.form.ui.ChoiceSheet;
import app.form.ui.PropertiesSheet;

import app.support2.MultiHolder;

import app.dispatch.AnnotationSummary;

import com.synedor.documentreader.wordoffice.databinding.DialogInputFilenameBinding;

import app.editor.TextEditContext;
import app.editor.BlockCallback;
import app.editor.PointHitTask;
import app.editor.TextEditController;

import app.jaldetro.engine.EzPdfEditorEngine;

import blocks.TextBlock;

import fonts.FontPack;
import fonts.FontPackStore;
import fontassist.FontAssistProvider;

import kotlin.collections.IndexedValue;


import kotlin.text.StringsKt;

import app.forms.FormField;


/**
 * Shared click listener: {@code kind} selects the handler that runs with the captured
 * {@code target} and {@code argument}.
 */
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Selects the switch branch in onClick; values without their own case fall to the default
     * branch.
     */
    public final int kind;
    /**
     * Both objects are cast by the chosen branch, so which types they must have depends entirely
     * on kind.
     */
    public final Object target;
    public final Object argument;

    /**
     * Callers must pair kind with matching objects, e.g. kind 16 needs a LanguageAdapter target
     * and an OcrLanguage argument; a mismatch surfaces only at click time.
     */
    public ClickDispatcher(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    // The file argument is not kept; only the request and the bitmap are used.
    public ClickDispatcher(FileRequest request, File file, Bitmap signature) {
        // The fixed kind 22 routes the tap to the branch that places this ready-made bitmap
        // directly, without writing a file.
        this.kind = 22;
        this.target = request;
        this.argument = signature;
    }

    @Override
    public void onClick(View v) {
        // Every branch ends in return, so exactly one handler runs per click; the clicked view v
        // is only passed on in kind 3.
        switch (kind) {
            case 0: {
                // A tap on a tool button: the toolbar selects (or, tapped again, clears) that tool
                // and tells its listener.
                ((AnnotateToolbar) target).selectMode(((IndexedValue) argument).getIndex(), true);
                return;
            }
            case 3:
                // Hands the captured radio button and the clicked view to the layout's static
                // handler b.
                FeedBackLinerLayout.b((FeedBackLinerLayout) target, (RadioButton) argument, v);
                return;
            case 10: {
                final PDFSignatureActivity activity = (PDFSignatureActivity) target;
                final CardView colorCard = (CardView) argument;
                activity.selectColor(colorCard.getCardBackgroundColor().getDefaultColor());

                // selectColor keeps the color it is given as the activity's brush color, so that
                // color is what is stored.
                int selectedColor = colorCard.getCardBackgroundColor().getDefaultColor();
                // Stored in the private Brush_color preferences under _brush_color; apply writes
                // in the background, so the click returns before the value reaches disk.
                App.instance.getSharedPreferences("Brush_color", Context.MODE_PRIVATE).edit().putInt("_brush_color", selectedColor).apply();
                return;
            }
            case 11: {
                CommentSheet sheet = (CommentSheet) target;
                TextCallback onDone = (TextCallback) argument;
                // The sheet's owner holds the text box in this branch; a null Editable is sent as
                // an empty string, so the callback never receives null text.
                EditText input = (EditText) sheet.owner;
                if (onDone != null) onDone.onTextResult(input.getText() != null ? input.getText().toString() : "");
                return;
            }
            case 12: {
                CommentSheet sheet = (CommentSheet) target;
                AnnotationSummary item = (AnnotationSummary) argument;
                TaggedHolder host = (TaggedHolder) sheet.owner;
                // The page jump needs both a tool host and a document view, but the annotation
                // menu opens whenever the owner is present.
                if (host != null) {
                    CommentTool tool = (CommentTool) host.value;
                    if (tool.host != null) {
                        ViewerActionHandler handler = tool.host;
                        int jumpPage = item.page;
                        PdfViewBase target = handler.activity.docView;
                        if (target != null) {
                            // The page being left is pushed before the jump; e.g. viewing index 3
                            // and tapping an item with page 7 pushes 3, then displays 7.
                            target.pageHistory.push(target.currentIndex);
                            handler.activity.docView.setDisplayedViewIndex(jumpPage);
                        }
                    }
                    tool.showAnnotationMenu(item);
                }
                return;
            }
            case 13: {
                CommentSheet sheet = (CommentSheet) target;
                Bitmap stamp = (Bitmap) argument;
                StampTarget host = (StampTarget) sheet.owner;
                if (host != null) {
                    CommentTool tool = (CommentTool) host.tool;
                    // The sheet is dismissed before placement is armed, and the placement hint
                    // below is shown even when the tool has no host.
                    tool.dismissWith(2, null);
                    if (tool.host != null) {
                        final a0_2 onPlaced = new a0_2(host, 11);
                        AnnotationDomain domain = AnnotationDomain.COMMENT;
                        // Arm the pending stamp, then switch the viewer to placement mode.
                        AnnotationUtils.reset();
                        // reset runs first so only the values set next are pending: the stamp
                        // bitmap, the fixed anchor 160 and 0, the comment domain and onPlaced as
                        // the pending action.
                        AnnotationUtils.active = true;
                        AnnotationUtils.snapshot = stamp;
                        AnnotationUtils.anchorX = 160f;
                        AnnotationUtils.anchorY = 0f;
                        AnnotationUtils.toolMode = domain;
                        AnnotationUtils.pendingAction = onPlaced;
                        // The viewer is switched to the VirtualSignature tool only after all
                        // static fields are set, so the mode change sees a fully armed stamp.
                        tool.host.activity.setToolMode(AnnotationTool.VirtualSignature);
                    }
                    tool.showNoteHint(R.string.chrome_comment_place_stamp);
                }
                return;
            }
            case 15: {
                DialogInputFilenameBinding binding = (DialogInputFilenameBinding) target;
                FileTypeDialog dialog = (FileTypeDialog) argument;
                String ext = dialog.extension;
                Editable edt = binding.edtFileName.getText();
                // The typed name is trimmed of surrounding whitespace, e.g. "  report " becomes
                // "report"; a missing Editable becomes an empty string.
                String raw = edt == null ? null : StringsKt.trim((CharSequence) edt.toString()).toString();
                if (raw == null) raw = "";
                String safe = AppUtilsKt.sanitizeFileName(raw, ext);
                // An empty sanitized name leaves the dialog open and skips the callback; otherwise
                // the callback gets the cleaned name and the dialog's extension, then the dialog
                // closes.
                if (!safe.isEmpty()) {
                    dialog.callback.invoke(safe, ext);
                    dialog.dismiss();
                }
                return;
            }
            case 16: {
                LanguageAdapter holder = (LanguageAdapter) target;
                OcrLanguage l = (OcrLanguage) argument;
                // The key is stored on the companion, which is static and shared, and a full
                // rebind lets every row redraw its selected state against it.
                LanguageAdapter.Companion.setSelectedKey(l.getKey());
                holder.notifyDataSetChanged();
                return;
            }
            case 17: {
                ChoiceSheet sheet = (ChoiceSheet) target;
                String v2 = (String) argument;
                // The sheet's callback bundles the pending form request; its three flags
                // coordinate with the asynchronous submission, and dlg[0] is the progress dialog,
                // which may be null.
                DocumentLoadState sel = sheet.callback;
                if (sel != null) {
                    Activity context = sel.context;
                    app.bridge.TaggedHolder host = sel.store;
                    AtomicBoolean started = sel.started;
                    AtomicBoolean finished = sel.finished;
                    AtomicBoolean cancelled = sel.cancelled;
                    DialogHandle[] dlg = sel.layers;
                    TaskKey task = sel.options;
                    FormField field = sel.request;
                    DialogHandle dialog = dlg[0];
                    String choice = v2 != null ? v2 : "";
                    // A choice equal to field.name submits nothing and closes the request locally.
                    if (field.name.equals(choice)) {
                        // compareAndSet lets only the first closer report; a second tap or a
                        // racing completion finds cancelled already true and does nothing, and the
                        // dialog status changes only if the request had started.
                        if (cancelled.compareAndSet(false, true)) {
                            finished.set(true);
                            if (started.get() && dialog != null) dialog.setStatus(2);
                            host.onItemSelected(task, false, field);
                        }
                    } else {
                        ActionCallback action = sel.callbacks[0];
                        // A missing or disabled action drops the choice without feedback, while a
                        // submission the queue refuses shows the generic failure message.
                        if (action != null && action.isEnabled()) {
                            // The handoff shares the same flags and dialog array, so the
                            // asynchronous result goes through the same once-only close; it is
                            // built with mode 2 here and 0 in the properties branch.
                            CertificateSigningTask handoff = new CertificateSigningTask(
                                    context, dlg, started, action, cancelled, finished, host, 2);
                            if (!sel.callbacks2.submit(
                                    task, new ValueLookupTask(sel.document, task, choice, 1), handoff)) {
                                action.showError(context.getString(R.string.chrome_form_action_failed));
                            }
                        }
                    }
                }
                return;
            }
            case 18: {
                PropertiesSheet dialog = (PropertiesSheet) target;
                DocumentLoadState sel = (DocumentLoadState) argument;
                Activity context = sel.context;
                app.bridge.TaggedHolder host = sel.store;
                AtomicBoolean started = sel.started;
                AtomicBoolean finished = sel.finished;
                AtomicBoolean cancelled = sel.cancelled;
                String name = PropertiesSheet.textOf(dialog.nameInput);
                String label = PropertiesSheet.textOf(dialog.labelInput);
                String textValue = PropertiesSheet.textOf(dialog.valueInput);
                boolean checked = dialog.checkedBox.isChecked();
                String choicesText = PropertiesSheet.textOf(dialog.optionsInput);
                boolean required = dialog.requiredBox.isChecked();
                boolean readonly = dialog.readOnlyBox.isChecked();
                boolean multiline = dialog.multilineBox.isChecked();
                TaskKey task = sel.options;
                DialogHandle[] dlg = sel.layers;
                DialogHandle dialogHandle = dlg[0];
                FormField field = sel.request;

                // Edit model built from the sheet's inputs.
                androidx.room.a0_2 u = new androidx.room.a0_2();
                // flags acts as the field type: 1 takes typed text and a multiline bit, 2 and 3 a
                // checked state, 4 and 5 a list of choices; maxLength carries the flag bits and
                // name the current value.
                int ft = field.flags;
                int srcFlag = field.maxLength;
                String origName = field.name;
                // A type of 0 is rejected with an exception before any model field is filled.
                if (ft == 0) {
                    throw new NullPointerException();
                }
                // c and d get the trimmed name and label, while e and f start as the current value
                // and choices, so types outside 1 to 5 keep them unchanged.
                u.c = AnnotationUtils.trimOrEmpty(name);
                u.d = AnnotationUtils.trimOrEmpty(label);
                u.e = origName;
                u.f = field.getChoices();
                u.b = srcFlag;

                if (ft == 1) {
                    u.e = textValue != null ? textValue : "";
                } else if (ft == 2 || ft == 3) {
                    // A checked box stores Yes, an unchecked one Off.
                    u.e = checked ? "Yes" : "Off";
                } else if (ft == 4 || ft == 5) {
                    u.f = AnnotationUtils.splitNonEmptyLines(choicesText);
                    // A list edit with no current value takes its first entry, e.g. value "" and
                    // choices [A, B] give value A.
                    if (((String) u.e).length() == 0 && ((String[]) u.f).length > 0) {
                        u.e = ((String[]) u.f)[0];
                    }
                }

                int flag = srcFlag;
                // Mask 2 follows required and mask 1 read-only, other bits are kept; e.g. flags
                // 0x1003 with both boxes unchecked become 0x1001, then 0x1000.
                flag = required ? (flag | 2) : (flag & ~2);
                flag = readonly ? (flag | 1) : (flag & ~1);
                // The 0x1000 multiline bit is changed only for type 1; other types keep whatever
                // it held.
                if (ft == 1) {
                    flag = multiline ? (flag | 0x1000) : (flag & ~0x1000);
                }
                u.b = flag;

                // Compare the edit model with the field's current state.
                boolean sameName = AnnotationUtils.trimOrEmpty(field.defaultValue)
                        .equals(u.c);
                boolean sameLabel = AnnotationUtils.trimOrEmpty(field.value).equals(u.d);
                boolean sameFlags = srcFlag == u.b;
                boolean sameValue = true;
                if (ft == 1) {
                    sameValue = origName.equals(u.e);
                } else if (ft == 2 || ft == 3) {
                    // For types 2 and 3 only the results of isEnabledValue are compared, not the
                    // raw strings.
                    sameValue = AnnotationUtils.isEnabledValue(origName)
                            == AnnotationUtils.isEnabledValue((String) u.e);
                } else if (ft == 4 || ft == 5) {
                    // The old choices go through the same join and split as the new ones, so both
                    // lists are compared in the same normalized form.
                    String[] oldVals = AnnotationUtils.splitNonEmptyLines(
                            AnnotationUtils.joinLines(field.getChoices()));
                    // An empty value falls back to the first list entry.
                    String effectiveOldValue = origName.length() == 0
                            && oldVals.length > 0 ? oldVals[0] : origName;
                    sameValue = effectiveOldValue.equals(u.e)
                            && Arrays.equals(oldVals, (String[]) u.f);
                }
                boolean unchanged = sameName && sameLabel && sameFlags && sameValue;
                if (unchanged) {
                    // Nothing changed: finish without submitting an edit.
                    if (cancelled.compareAndSet(false, true)) {
                        finished.set(true);
                        if (started.get() && dialogHandle != null) dialogHandle.setStatus(2);
                        host.onItemSelected(task, false, field);
                    }
                } else {
                    ActionCallback action = sel.callbacks[0];
                    if (action != null && action.isEnabled()) {
                        // The DispatchingCallback with code 20 carries the edit model u to the
                        // document; the handoff closes the request with mode 0.
                        CertificateSigningTask handoff = new CertificateSigningTask(
                                context, dlg, started, action, cancelled, finished, host, 0);
                        if (!sel.callbacks2.submit(
                                task, new DispatchingCallback(sel.document, task, u, 20), handoff)) {
                            action.showError(context.getString(R.string.chrome_form_action_failed));
                        }
                    }
                }
                return;
            }
            case 19: {
                SignBuilderView builder = (SignBuilderView) target;
                FileRequest callback = (FileRequest) argument;

                InkCanvas inkView = builder.inkView;
                Bitmap signature = null;
                ArrayList<InkStroke> strokes = inkView.strokes;
                // With no strokes no bitmap is made, so nothing is saved or placed.
                if (!strokes.isEmpty()) {
                    RectF bounds = null;
                    // The box starts at the first point and is grown to cover every point of every
                    // stroke.
                    for (InkStroke stroke : strokes) {
                        for (float[] point : (ArrayList<float[]>) stroke.points) {
                            if (bounds == null) {
                                bounds = new RectF(point[0], point[1], point[0], point[1]);
                            } else {
                                bounds.union(point[0], point[1]);
                            }
                        }
                    }
                    float density = inkView.getResources().getDisplayMetrics().density;
                    // A negative inset widens the box by 8 dp on each side, e.g. density 2 adds 16
                    // px per side, leaving room around the outermost points.
                    bounds.inset(-8.0f * density, -8.0f * density);

                    final float sampleScale = 2.0f;
                    // The bitmap is twice the box size, e.g. a 200 by 80 px box gives 400 by 160;
                    // max(1, ...) keeps a zero-size box from producing an invalid bitmap.
                    int width = Math.max(1, Math.round(bounds.width() * sampleScale));
                    int height = Math.max(1, Math.round(bounds.height() * sampleScale));
                    signature = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(signature);
                    for (InkStroke stroke : strokes) {
                        // The offsets move the box's top-left to the bitmap origin after scaling,
                        // e.g. left 50 shifts everything by -100.
                        inkView.drawStroke(canvas, stroke, sampleScale,
                                -bounds.left * sampleScale, -bounds.top * sampleScale);
                    }
                }

                if (signature != null) {
                    SignToolController controller = callback.toolController;
                    CallbackHolder store = controller.storage;
                    if (store != null) {
                        // The subdirectory is created when needed; without storage or a directory
                        // the signature is neither saved nor placed.
                        File directory = store.ensureSubdir(callback.subdirName, true);
                        boolean saved = false;
                        if (directory != null) {
                            File file = new File(directory,
                                    "signature-" + System.currentTimeMillis() + ".png").getAbsoluteFile();
                            boolean created = false;
                            try {
                                // Writing goes ahead only for a new file directly inside the
                                // directory that passes isRegularPng; created marks that the
                                // cleanup below owns it.
                                if (CallbackHolder.isDirectChild(directory, file) && file.createNewFile()) {
                                    created = true;
                                    if (CallbackHolder.isRegularPng(directory, file)) {
                                        boolean compressed;
                                        try (FileOutputStream stream = new FileOutputStream(file)) {
                                            // PNG is lossless, so the quality 100 has no effect;
                                            // saved is whatever compress reports.
                                            compressed = signature.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        }
                                        saved = compressed;
                                    }
                                }
                            } catch (IOException | SecurityException e) {
                                // The signature is only placed once it has been stored.
                            } finally {
                                // A file that was created but not fully written is removed again.
                                if (!saved && created) {
                                    try {
                                        file.delete();
                                    } catch (SecurityException ignored) {
                                    }
                                }
                            }
                        }
                        // Placement uses the same bitmap that was stored, after the sheet is set
                        // to state 2.
                        if (saved) {
                            BottomSheetPanel sheet = controller.frameView;
                            if (sheet != null) sheet.setState(2);
                            SignToolController.beginPlacement(controller, signature, callback.anchorX,
                                    callback.anchorY, callback.colorValue);
                        }
                    }
                }
                return;
            }
            case 20: {
                DateSignView host = (DateSignView) target;
                String text = (String) argument;
                MultiHolder listener = host.callback;
                if (listener != null) {
                    SignToolController controller = (SignToolController) listener.secondary;
                    BottomSheetPanel sheet = controller.frameView;
                    if (sheet != null) sheet.setState(2);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // The date is drawn anti-aliased in a fixed dark blue, 96 px serif.
                    paint.setColor(0xFF17324F);
                    paint.setTextSize(96f);
                    paint.setTypeface(Typeface.SERIF);

                    float textWidth = paint.measureText(text);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    // The height is the font's ascent-to-descent span, rounded up.
                    int textHeight = (int) (Math.ceil(metrics.descent - metrics.ascent));
                    int padding = 16;
                    // Padding is 16 px on each side horizontally but 12 vertically, e.g. text 300
                    // wide with a 112 span gives a 332 by 136 bitmap.
                    Bitmap stamp = Bitmap.createBitmap((int) Math.ceil(textWidth) + 2 * padding,
                            textHeight + 2 * (padding - 4), Bitmap.Config.ARGB_8888);
                    // ascent is negative, so the baseline at 12 minus ascent puts the top of the
                    // text 12 px below the bitmap edge.
                    new Canvas(stamp).drawText(text, padding, padding - 4 - metrics.ascent, paint);

                    // The fixed anchor 120 and 28 and the date hint string are passed where the
                    // drawn-signature path passes the request's anchor and color.
                    SignToolController.beginPlacement(controller, stamp, 120f, 28f, R.string.chrome_sign_place_date);
                }
                return;
            }
            case 21: {
                FileHandler picker = (FileHandler) target;
                File file = (File) argument;
                // The title depends on whether the picker shows initials or signatures; the file
                // is handed to task runner code 13 only through the confirm button.
                MessageDialog dialog = new MessageDialog(picker.getContext(),
                        picker.getContext().getString(picker.initials
                                ? com.synedor.documentreader.wordoffice.R.string.chrome_sign_picker_delete_initials_title
                                : com.synedor.documentreader.wordoffice.R.string.chrome_sign_picker_delete_signature_title),
                        picker.getContext().getString(com.synedor.documentreader.wordoffice.R.string.chrome_sign_picker_delete_message));
                dialog.setSecondaryAction(null, picker.getContext().getString(android.R.string.cancel));
                dialog.setPrimaryAction(picker.getContext().getString(com.synedor.documentreader.wordoffice.R.string.chrome_sign_picker_delete_confirm),
                        true, new app.task2.TaskRunner(13, picker, file));
                dialog.show();
                return;
            }
            case 22: {
                FileRequest picker = (FileRequest) target;
                Bitmap signature = (Bitmap) argument;
                SignToolController controller = picker.toolController;
                BottomSheetPanel host = controller.frameView;
                if (host != null) host.setState(2);
                // Unlike kind 19, the bitmap is placed as it is, without writing a file first.
                SignToolController.beginPlacement(controller, signature, picker.anchorX,
                        picker.anchorY, picker.colorValue);
                return;
            }
            case 23: {
                FontPackDialog dialog = (FontPackDialog) target;
                FontPack pack = (FontPack) argument;
                Activity activity = dialog.activity;
                String packId = pack.id;
                // Locking on the FontPackStore class keeps this update from interleaving with
                // other code synchronized on the same class.
                synchronized (FontPackStore.class) {
                    FontPackStore.setEnabled(activity, packId, true);
                }
                // The dialog closes before the refresh, which runs only when a refresh task was
                // supplied.
                dialog.close();
                DockFontRefreshTask refresh = dialog.refreshTask;
                if (refresh != null) {
                    refresh.run();
                }
                return;
            }
            case 24: {
                FontAssistDialog dialog = (FontAssistDialog) target;
                TextEditContext sel = (TextEditContext) argument;
                EzPdfEditorEngine engine = sel.engine;
                TextEditController host = sel.owner;
                int mode = sel.paragraph.mode;
                // The paragraph mode picks the path: 2 downloads through the provider, 3 queues a
                // hit test on the editor's task queue, and any other mode uses the controller's
                // own download.
                if (mode == 2) {
                    FontAssistProvider provider = sel.provider;
                    TextBlock block = sel.block;
                    String blockId = sel.text;
                    float x = sel.originX;
                    float y = sel.originY;
                    // Without a provider the dialog shows the provider error and no download
                    // starts.
                    if (provider == null) {
                        dialog.showError(R.string.chrome_pdf_font_assist_error_provider);
                    } else {
                        dialog.showDownloading();
                        BlockCallback handoff =
                                new BlockCallback(x, y, blockId, engine, block, dialog, host);
                        provider.download(
                                host.editorView.getContext(), dialog.fontInfo.fontName, handoff);
                    }
                } else if (mode == 3) {
                    TextBlock block = sel.block;
                    String blockId = sel.text;
                    float x = sel.originX;
                    float y = sel.originY;
                    dialog.showDownloading();
                    PointHitTask handoff =
                            new PointHitTask(x, y, blockId, engine, block, dialog, host);
                    // A refused enqueue replaces the downloading state with the unknown-error
                    // message.
                    if (!host.taskQueue.enqueue(handoff, true)) {
                        dialog.showError(R.string.chrome_pdf_font_assist_error_unknown);
                    }
                } else {
                    TextEditController.beginFontDownload(
                            host, dialog, sel.block, sel.text, sel.originX, sel.originY);
                }
                return;
            }
            case 25: {
                Dialog dialog = (Dialog) target;
                PhotoEditorWBActivity activity = (PhotoEditorWBActivity) argument;
                dialog.dismiss();
                // The cancelled result is set before finish, so the activity ends reporting
                // RESULT_CANCELED.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            case 27: {
                kotlin.jvm.functions.Function0 itemClickListener = (kotlin.jvm.functions.Function0) target;
                Dialog dialog = (Dialog) argument;
                // The listener runs before the dialog is dismissed.
                itemClickListener.invoke();
                dialog.dismiss();
                return;
            }
            default: {
                // Every kind without its own case, namely 1, 2, 4 to 9, 14, 26 and any value
                // outside 0 to 27, runs target as an Action and then dismisses the argument
                // dialog.
                Action onCancel = (Action) target;
                Dialog dialog = (Dialog) argument;
                onCancel.invoke();
                dialog.dismiss();
                return;
            }
        }
    }
}
