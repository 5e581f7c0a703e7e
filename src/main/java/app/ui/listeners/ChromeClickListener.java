/*
 * Routes a click from one of several chrome widgets to the reader's controllers, choosing the
 * branch by mode and passing index as the widget's item. View presets, page thumbnails and the
 * signature tool picker each forward to a single controller. The default branch handles the export
 * and tools sheet: actions 4 and 13 open a further dialog in the same frame host, and every other
 * action first dismisses that host and then runs a PdfController action. Each branch reads its
 * listener or controller from the target at click time and skips its work when that is null.
 */
package app.ui.listeners;

import app.pages.PanelHandle;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.l0_2;

import app.dispatch.CallbackDispatcher;
import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.pages.PageThumbnailAdapter;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.DocumentActionCallback;
import app.pdf.render.DocumentEventRunnable;
import app.pdf.render.AnnotationSession;
import app.pdf.render.DocumentLoadRunnable;
import app.pdf.render.ViewerActionHandler;
import app.pdf.render2.DateSignView;
import app.pdf.render2.SignPadListener;
import app.pdf.render2.SignPadView;
import app.pdf.render2.SignToolController;
import app.support2.MultiHolder;
import shared.TaggedHolder;
import app.support2.TaskHandler;
import app.task2.TaskRunner;

import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;

import dispatch.DispatchCallback;

import app.export.ExportImagesController;
import app.export.ExportImagesDialog;
import app.export.PasswordCancelListener;
import tools.ExportPreviewDialog;
import app.export.FrameData;

/**
 * Serves several widgets. mode picks the type target is cast to, and index carries the item. 0 is
 * a ViewOptionsMenu with a preset, 1 a PageThumbnailAdapter with a page, 2 a SignPadView with
 * a tool, and any other value FrameData with an action.
 */
public final class ChromeClickListener implements View.OnClickListener {

    public final int mode;
    public final Object target;
    public final int index;

    public ChromeClickListener(Object target, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View clickedView) {
        switch(this.mode) {
            case 0:
                ViewOptionsMenu menu = (ViewOptionsMenu)this.target;
                PanelHandle listener = menu.listener;
                if (listener != null) {
                    PdfController pdfController = (PdfController)listener;
                    ViewerActionHandler handler = pdfController.actionHandler;
                    // Only presets 1 to 4 reach applyPreset; any other index still refreshes the
                    // options and closes the menus.
                    int preset = index;
                    if (preset == 1) {
                        handler.applyPreset(1);
                    } else if (preset == 2) {
                        handler.applyPreset(2);
                    } else if (preset == 3) {
                        handler.applyPreset(3);
                    } else if (preset == 4) {
                        handler.applyPreset(4);
                    }

                    // Runs after the preset is applied, so the options reflect the new preset
                    // before the menus close.
                    pdfController.refreshViewOptions();
                    pdfController.closeMenus();
                }
                break;
            case 1:
                // The adapter's host receives the raw index, so the page passed on is whatever
                // index this listener was built with.
                DispatchCallback pageListener = ((PageThumbnailAdapter)this.target).host;
                if (pageListener != null) {
                    pageListener.onPageSelected(index);
                }
                break;
            case 2:
                // The tick happens before anything else, even when no controller is attached.
                UiUtils.performTick(clickedView);

                SignPadView state = (SignPadView)target;
                int tool = index;
                // The selection is stored and redrawn before the controller is checked, so the
                // picker shows the chosen tool even when no controller or overlay is attached.
                state.selected = tool;
                state.refresh();

                SignPadListener cb = state.callback;
                if (cb != null) {
                    SignToolController controller = (SignToolController)cb;
                    ViewerActionHandler host = controller.handler;

                    if (host != null && controller.overlay != null) {

                        // The current annotation tool and the placement bar are cleared first, so
                        // the new sheet opens without the previous tool or bar still in place.
                        host.resetAnnotationTool();

                        controller.removePlaceBar();

                        // Tool 1 picks initials and sets controller.tool to 1. Tool 2 and any
                        // other value pick signatures with controller.tool 0, and only tool 2 also
                        // puts a DateSignView into the frame view.
                        switch (tool) {
                            case 1:

                                host.setSignatureFolder("initials");
                                String label = controller.overlay.getContext().getString(R.string.chrome_sign_picker_initials);
                                controller.tool = 1;
                                // Initials pass 140 and 56 where both signature branches pass 0
                                // and 0, along with their own placement hint string.
                                controller.showSheet(label, "initials",
                                        140f, 56f, R.string.chrome_sign_place_initials);
                                break;

                            case 2:

                                host.setSignatureFolder("signatures");
                                String dateTitle = controller.overlay.getContext().getString(R.string.chrome_sign_picker_signatures);
                                controller.tool = 0;
                                controller.showSheet(dateTitle, "signatures",
                                        0f, 0f, R.string.chrome_sign_place_signature);
                                // Skipped when the controller has no frame view, which leaves the
                                // signature sheet without the date view.
                                if (controller.overlay != null && controller.frameView != null) {
                                    Context context = controller.overlay.getContext();
                                    // DateSignView reads the controller back from secondary.
                                    MultiHolder holder = new MultiHolder(context, controller);
                                    DateSignView dateView = new DateSignView(context, holder);
                                    controller.frameView.setFrame(dateView);
                                }
                                break;
                            default:

                                host.setSignatureFolder("signatures");
                                String defLabel = controller.overlay.getContext().getString(R.string.chrome_sign_picker_signatures);
                                controller.tool = 0;
                                controller.showSheet(defLabel, "signatures",
                                        0f, 0f, R.string.chrome_sign_place_signature);
                                break;
                        }
                    }
                }
                break;
            default:

                // In this branch target is FrameData and index is the chosen action; the
                // controller is cast to ExportImagesController before any action is read.
                PasswordCancelListener exportListener = ((FrameData)target).controller;
                if (exportListener != null) {
                    ExportImagesController ctrl = (ExportImagesController)exportListener;
                    int action = index;
                    if (action == 4) {
                        // Needs the anchor view, the frame host and the document activity. If any
                        // of them is missing, the click does nothing and the host is not
                        // dismissed.
                        View anchor = ctrl.view;
                        if (anchor != null && ctrl.host != null && ctrl.documentActivity != null) {
                            AnnotationSession document;
                            // The dialog gets the page count of the open document, or 0 when none
                            // is loaded, plus the current page index; for example, a 12 page
                            // document viewed at index 3 opens the dialog with 12 and 3.
                            ExportImagesDialog dialog = new ExportImagesDialog(
                                    anchor.getContext(),
                                    (document = ctrl.documentActivity.activity.document) != null ? ((AnnotationEditor)document).pageCount() : 0,
                                    ctrl.documentActivity.activity.getCurrentPageIndex(),
                                    new kotlinx.coroutines.tasks.a_2(ctrl, 11)
                            );
                            dialog.setBackAction(new TaskRunner(17, ctrl, anchor));
                            ctrl.host.setFrame(dialog);
                        }
                    } else if (action == 13) {
                        if (ctrl.view != null && ctrl.host != null) {
                            ExportPreviewDialog dialog = new ExportPreviewDialog(
                                    ctrl.view.getContext(),
                                    new TaggedHolder(ctrl, 29)
                            );
                            ctrl.host.setFrame(dialog);
                            // Posted rather than run directly, so it executes on a later UI-thread
                            // pass after the dialog has been handed to the host.
                            dialog.post(new app.back.TaskRunner(dialog, 27));
                        }
                    } else {
                        // Every other action, including values with no branch below, first
                        // dismisses the host with 2; unknown values stop after that without
                        // switching mode.
                        if (ctrl.host != null) {
                            ctrl.host.dismiss(2);
                        }

                        PdfController controller = ctrl.callback;
                        if (controller != null) {
                            ViewerActionHandler host = controller.actionHandler;
                            TaskHandler interaction = controller.modes;
                            // The AI actions map to different request codes: action 1 (summarize)
                            // sends 2, action 2 (translate) sends 3 and action 3 (chat) sends 1.
                            if (action == 1) {
                                host.logAction("pdf_ai", "summarize");
                                host.activity.requestAiAction(2);
                                // Each AI request is followed by a return to VIEW.
                                interaction.switchMode(ReaderAction.VIEW);
                            } else if (action == 2) {
                                host.logAction("pdf_ai", "translate");
                                host.activity.requestAiAction(3);
                                interaction.switchMode(ReaderAction.VIEW);
                            } else if (action == 3) {
                                host.logAction("pdf_ai", "chat_document");
                                host.activity.requestAiAction(1);
                                interaction.switchMode(ReaderAction.VIEW);
                            } else if (action == 14) {
                                // Actions 14 and 15 only change the mode and log nothing.
                                interaction.switchMode(ReaderAction.PAGES);
                            } else if (action == 15) {
                                interaction.switchMode(ReaderAction.REDACT);
                            } else if (action == 10) {
                                host.logAction("pdf_export", "export_pdf");
                                DocumentActivity docActivity = host.activity;
                                // Export, compress and combine run only when ensureEditable
                                // returns true, but the mode still switches back to VIEW either
                                // way.
                                if (docActivity.ensureEditable()) {
                                    // The new name comes from withSuffix on the document title
                                    // with -exported here and -compressed for compress; the l0_2
                                    // code also differs, 5 against 6.
                                    String name = DocumentActivity.withSuffix(docActivity.docTitle, "-exported");
                                    docActivity.flushThenRun(new l0_2(docActivity, 5, name, 4), null);
                                }

                                interaction.switchMode(ReaderAction.VIEW);
                            } else if (action == 12) {
                                host.logAction("pdf_export", "compress");
                                DocumentActivity docActivity = host.activity;
                                if (docActivity.ensureEditable()) {
                                    String name = DocumentActivity.withSuffix(docActivity.docTitle, "-compressed");
                                    docActivity.flushThenRun(new l0_2(docActivity, 6, name, 4), null);
                                }

                                interaction.switchMode(ReaderAction.VIEW);
                            } else if (action == 11) {
                                host.logAction("pdf_pages", "combine");
                                DocumentActivity docActivity = host.activity;
                                if (docActivity.ensureEditable()) {
                                    // Combine passes no new name, only the activity and the code
                                    // 8.
                                    docActivity.flushThenRun(new DocumentEventRunnable(docActivity, 8), null);
                                }

                                interaction.switchMode(ReaderAction.VIEW);
                            } else if (action == 5) {
                                host.logAction("pdf_conversion", "pdf_to_word");
                                DocumentActivity docActivity = host.activity;
                                // The three conversions differ only in the target string word,
                                // excel or powerpoint given to the dispatcher. Their preparation
                                // runs only while a document is loaded.
                                CallbackDispatcher token = new CallbackDispatcher(21, docActivity, "word");
                                if (docActivity.document != null) {
                                    docActivity.flushThenRun(new DocumentLoadRunnable(docActivity, R.string.chrome_more_preparing_pdf, R.string.chrome_more_preparing_pdf_message, "convert-", true, token, R.string.chrome_more_convert_failed), null);
                                }

                                interaction.switchMode(ReaderAction.VIEW);
                            } else if (action == 6) {
                                host.logAction("pdf_conversion", "pdf_to_excel");
                                DocumentActivity docActivity = host.activity;
                                CallbackDispatcher token = new CallbackDispatcher(21, docActivity, "excel");
                                if (docActivity.document != null) {
                                    docActivity.flushThenRun(new DocumentLoadRunnable(docActivity, R.string.chrome_more_preparing_pdf, R.string.chrome_more_preparing_pdf_message, "convert-", true, token, R.string.chrome_more_convert_failed), null);
                                }

                                interaction.switchMode(ReaderAction.VIEW);
                            } else if (action == 7) {
                                host.logAction("pdf_conversion", "pdf_to_powerpoint");
                                DocumentActivity docActivity = host.activity;
                                CallbackDispatcher token = new CallbackDispatcher(21, docActivity, "powerpoint");
                                if (docActivity.document != null) {
                                    docActivity.flushThenRun(new DocumentLoadRunnable(docActivity, R.string.chrome_more_preparing_pdf, R.string.chrome_more_preparing_pdf_message, "convert-", true, token, R.string.chrome_more_convert_failed), null);
                                }

                                interaction.switchMode(ReaderAction.VIEW);
                            } else if (action == 8) {
                                host.logAction("pdf_reader", "share");
                                DocumentActivity docActivity = host.activity;
                                // Share and print use DocumentActionCallback with 2 and 1, the
                                // prefixes share- and print-, and their own failure strings. Share
                                // is the only document-loading action here that passes false for
                                // the boolean argument.
                                DocumentActionCallback token = new DocumentActionCallback(docActivity, 2);
                                if (docActivity.document != null) {
                                    docActivity.flushThenRun(new DocumentLoadRunnable(docActivity, R.string.chrome_more_preparing_pdf, R.string.chrome_more_preparing_pdf_message, "share-", false, token, R.string.chrome_more_share_failed), null);
                                }

                                interaction.switchMode(ReaderAction.VIEW);
                            } else if (action == 9) {
                                host.logAction("pdf_reader", "print");
                                DocumentActivity docActivity = host.activity;
                                DocumentActionCallback token = new DocumentActionCallback(docActivity, 1);
                                if (docActivity.document != null) {
                                    docActivity.flushThenRun(new DocumentLoadRunnable(docActivity, R.string.chrome_more_preparing_pdf, R.string.chrome_more_preparing_pdf_message, "print-", true, token, R.string.chrome_more_print_failed), null);
                                }

                                interaction.switchMode(ReaderAction.VIEW);
                            }
                        }
                    }
                }
                break;
        }

    }
}
