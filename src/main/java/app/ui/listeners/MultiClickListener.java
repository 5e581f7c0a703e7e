/*
 * Routes taps from several editor chrome widgets to the controllers behind them, so one listener
 * type serves toolbar actions, mode tabs, tool strips, layer rows, drawer entries and crop shapes.
 * The constructor fixes a kind, a target widget or adapter and a payload item. onClick switches on
 * kind, casts target and payload to that branch's types and, when a listener or controller is
 * attached, forwards the choice. Most branches first update the widget's own highlighted state,
 * then push the tool, mode or action into the controller, and end with a refresh or a hint update.
 * A branch that finds no listener, controller or editor returns without effect.
 */
package app.ui.listeners;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import annotation.AnnotationType;
import app.comment.AnnotationTool;
import app.comment.AnnotationToolbar;
import app.comment.CommentActions;
import app.comment.CommentTool;
import app.support2.ActionCallback;
import app.support2.TaskHandler;
import app.crop.CropOverlay;
import app.crop.CropShapePanel;
import app.crop.LayoutChangeHandler;
import app.crop.PageTransform;
import anchors.Anchor;
import anchor.AnchorSession;
import anchor.AnchorKind;
import app.dispatch.CallbackDispatcher;
import app.dispatch.LayoutChangeListener;
import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.dispatch.ViewMenuCallback;
import app.draw.AnnotationToolBar;
import app.draw.InkToolController;
import app.draw.ToolBarListener;
import app.editor.EditState;
import app.editor.TextEditController;
import app.editor.model.EditAction;
import app.editor.model.LayerSpec;
import blocks.TextBlock;
import app.files.LanguageAdapter;
import app.form.ext.ToolDelegate;
import app.form.ext.ToolPanel;
import app.form.ext.ToolSelection;
import app.formtools.FormToolKind;
import app.form.tools.ToolController;
import app.form.ui.StripController;
import app.form.ui.ToolStrip;
import app.layers.LayerAdapter;
import app.layers.LayersPanelListener;
import app.layers.LayersPanel;
import vision.text.OptionalModuleHelper;
import app.options.DrawerItem;
import app.options.OptionsPanel;
import app.pdf.render.PdfViewBase;
import app.pdf.render.ViewerActionHandler;
import app.redact.RedactHost;
import app.redact.RedactMode;
import app.redact.RedactToolbar;
import app.redact.menu.RedactHolder;
import app.sheet.SheetFactory;
import app.style.SnapshotView;
import app.util3.ViewUtils;

import chrome.ActionItem;
import chrome.ActionRow;
import chrome.BottomSheetPanel;
import chrome.SheetOverlay;
import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;
import com.syromex.pdf.editor.ui.chrome.widget.ContextToolbarView;
import com.syromex.pdf.editor.ui.chrome.widget.DockBar;

import content.ContentNode;
import editor.input.EditorController;

import kotlinx.coroutines.tasks.a_2;

import java.util.ArrayList;
import java.util.EnumMap;
import listeners.OnModeTapListener;

/**
 * Click listener shared by several chrome widgets; {@code kind} selects the behaviour,
 * {@code target} is the widget or adapter and {@code payload} the tapped item.
 */
public final class MultiClickListener implements View.OnClickListener {
    /**
     * Values 0 through 10 each pick a case in onClick; any other value reaches the default branch,
     * which treats target as a RedactHolder and payload as an EditAction.
     */
    public final int kind;
    /**
     * The kind decides which type this is cast to. A wrong pairing is not caught here: it throws
     * ClassCastException on the first click.
     */
    public final Object target;
    /**
     * Also cast per kind. It may be null only where the branch checks for it, as kind 8 does for
     * its LayerSpec.
     */
    public final Object payload;

    public MultiClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View it) {
        // Every case ends in return; the default branch also leaves through break when no
        // controller is attached. No branch falls through into another.
        switch (kind) {
            case 0: {
                // Kind 0 handles a context toolbar action for direct editing. The toolbar's
                // controller is assumed to be the PdfController, which owns both bottom sheets and
                // the chrome toolbar.
                ToolbarController ctrl = ((ContextToolbarView) target).controller;
                // With no controller attached the tap is dropped; no sheet opens and nothing
                // refreshes.
                if (ctrl == null) {
                } else {
                    EditAction action = (EditAction) payload;
                    PdfController pdf = (PdfController) ctrl;
                    SheetFactory factory = pdf.sheetFactory;
                    ViewGroup container = factory.container;
                    ContextToolbarView toolbar = pdf.toolbar;
                    ViewerActionHandler viewer = pdf.actionHandler;
                    if (action == EditAction.INSPECT) {
                        EditorController ec = viewer.activity.currentDirectEditor();
                        if (ec != null) {
                            ContentNode session = ec.session;
                            // Nothing happens, not even refresh, until the snapshot is ready.
                            if (session.getSnapshot().isReady()) {
                                // The inspect and layers flags are kept mutually exclusive:
                                // opening one clears the other, and the other's sheet is dismissed
                                // just below.
                                pdf.inspectOpen = true;
                                pdf.layersOpen = false;
                                // The toolbar is hidden while a workflow sheet is up, so the sheet
                                // takes the place of the chrome bar rather than stacking over it.
                                toolbar.setWorkflowSurfaceVisible(true);
                                toolbar.setVisibility(View.GONE);
                                BottomSheetPanel layersSheet = pdf.layersSheet;
                                if (layersSheet != null) {
                                    layersSheet.dismiss(1);
                                }
                                // The sheet and its view are built once and then reused. The
                                // layout listener is added only on that first build, so repeated
                                // taps do not stack listeners on the container; later taps just
                                // push the current snapshot.
                                if (pdf.inspectSheet == null) {
                                    SnapshotView snapshotView = new SnapshotView(container.getContext());
                                    pdf.snapshotView = snapshotView;
                                    snapshotView.setSnapshot(session.getSnapshot());
                                    pdf.inspectSheet = factory.show(pdf.snapshotView, new CallbackDispatcher(0, pdf, snapshotView));
                                    // The listener is kept on the controller so it can be removed
                                    // later, and it repositions the sheet whenever the container
                                    // lays out again.
                                    container.addOnLayoutChangeListener(pdf.inspectLayoutListener = new LayoutChangeListener(pdf, 0));
                                    // Places the sheet once right away, because the layout
                                    // listener fires only on a later layout pass.
                                    pdf.positionInspectSheet(container);
                                } else {
                                    SnapshotView snapshotView = pdf.snapshotView;
                                    if (snapshotView != null) {
                                        snapshotView.setSnapshot(session.getSnapshot());
                                    }
                                }
                                pdf.refresh();
                            }
                        }
                    } else if (action == EditAction.LAYERS) {
                        EditorController ec = viewer.activity.currentDirectEditor();
                        // Layers open only when the editor has at least one layer item. An empty
                        // list leaves the state, the sheets and the toolbar untouched and skips
                        // the refresh as well. buildLayerItems is called again below to fill the
                        // panel, so it runs two times per opening tap.
                        if (ec != null && !ec.buildLayerItems().isEmpty()) {
                            pdf.layersOpen = true;
                            pdf.inspectOpen = false;
                            toolbar.setWorkflowSurfaceVisible(true);
                            toolbar.setVisibility(View.GONE);
                            BottomSheetPanel inspectSheet = pdf.inspectSheet;
                            if (inspectSheet != null) {
                                inspectSheet.dismiss(1);
                            }
                            if (pdf.layersSheet == null) {
                                LayersPanel layersPanel = new LayersPanel(container.getContext());
                                pdf.layersPanel = layersPanel;
                                // The controller becomes the panel's listener. This is the path
                                // kind 8 later follows back from a layer row to the PdfController.
                                layersPanel.setListener(pdf);
                                pdf.layersPanel.setLayers(ec.buildLayerItems());
                                // Dispatcher kind 1 pairs with this sheet, as kind 0 does with the
                                // inspect sheet.
                                pdf.layersSheet = factory.show(pdf.layersPanel, new CallbackDispatcher(1, pdf, layersPanel));
                                container.addOnLayoutChangeListener(pdf.layersLayoutListener = new LayoutChangeListener(pdf, 1));
                                pdf.positionLayersSheet(container);
                            } else {
                                LayersPanel layersPanel = pdf.layersPanel;
                                if (layersPanel != null) {
                                    layersPanel.setLayers(ec.buildLayerItems());
                                }
                            }
                            pdf.refresh();
                        }
                    } else if (action == EditAction.CROP_IMAGE) {
                        EditorController ec = viewer.activity.currentDirectEditor();
                        // Only an active block that reports itself as an image starts a crop. With
                        // no editor or no selection the branch still refreshes, but adds no
                        // overlay.
                        TextBlock image = ec == null ? null : ((EditState) ec.session.state).activeBlock;
                        // The selected image is cropped on its page: the frame starts at its clip
                        // (its bounds and matrix without one) and stays on the page. The canvas and
                        // bar cover the pages, the shape sheet docks below; apply (bar action 3)
                        // hands the frame back to the editor, and the sheet's dismissal
                        // (CallbackDispatcher kind 8) takes the overlay down.
                        if (image != null && image.isImage()) {
                            // They need a frame over the pages, which the chrome's bar column is
                            // not: the window's content frame.
                            ViewGroup frame = (ViewGroup) viewer.activity.findViewById(android.R.id.content);
                            // The content frame is passed in two roles, and the overlay also keeps
                            // the document and the controller for later use.
                            CropOverlay crop = new CropOverlay(frame, frame, viewer.activity.document, pdf);
                            // The transform links the session overlay, the document view and the
                            // frame, so the frame can be drawn in screen space while the model
                            // stays in the overlay's space.
                            crop.transform = new PageTransform(ec.session.overlay, (View) viewer.activity.docView, frame);
                            AnchorSession model = new AnchorSession();
                            // An existing enabled anchor is reused as it stands. Otherwise a RECT
                            // anchor is built from the image bounds, using the image's own matrix
                            // or, if it has none, ViewUtils.matrixFor(bounds, 0), with zero pivot
                            // and rotation.
                            model.anchor = image.anchor != null && image.anchor.enabled ? image.anchor
                                    : Anchor.of(AnchorKind.RECT, image.bounds, image.matrix != null ? image.matrix
                                    : ViewUtils.matrixFor(image.bounds, 0), 0f, 0f, 0);
                            View page = ec.session.overlay.getDisplayedView2();
                            // The displayed page view's edges are mapped back through the
                            // overlay's view transform, so the limit the frame must stay inside is
                            // held in the same space as the anchor.
                            model.pageBounds.set(ec.session.overlay.getViewTransform().unmapRect(
                                    new RectF(page.getLeft(), page.getTop(), page.getRight(), page.getBottom())));
                            crop.cropModel = model;
                            // Both views go into a FrameLayout, which draws later children on top.
                            // Adding the toolbar after the full-size touch view keeps the bar
                            // above it and reachable.
                            frame.addView(crop.touchView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            frame.addView(crop.toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                            crop.sizer = new CropShapePanel(container.getContext(), crop);
                            // A fresh SheetFactory on the content frame is used, not the chrome's
                            // factory, so the shape sheet docks inside the same frame as the
                            // overlay.
                            crop.cropSheet = new SheetFactory(frame).show(crop.sizer, new CallbackDispatcher(8, crop, crop.sizer));
                            frame.addOnLayoutChangeListener(crop.layoutListener = new LayoutChangeHandler(crop, 0));
                            // The pre-draw handler lets the overlay follow scrolling or zooming
                            // that changes no layout, which the layout listener alone would miss.
                            frame.getViewTreeObserver().addOnPreDrawListener(crop.preDrawHandler);
                            // The screen frame is computed first and the sizes second, so the size
                            // pass already sees the current frame.
                            crop.updateScreenFrame();
                            crop.updateSize();
                        }
                        pdf.refresh();
                    } else if (action == EditAction.REPLACE_IMAGE) {
                        // The picked picture (request 4) replaces the selected image, as Add image
                        // asks for one (EditToolPicker.pick).
                        viewer.activity.pendingDirectImageReplace = true;
                        // The flag is set before the picker launches, so it is already in place by
                        // the time a result can come back.
                        viewer.activity.launchImagePicker(4);
                        pdf.refresh();
                    } else {
                        // Any other action goes straight to the editing session. With no current
                        // editor the action is dropped, but the controller still refreshes.
                        EditorController ec = viewer.activity.currentDirectEditor();
                        if (ec != null) {
                            ec.session.applyAction(action);
                        }
                        pdf.refresh();
                    }
                }
                return;
            }
            case 1: {
                // Kind 1 is a mode tab on the dock bar. The tick feedback plays even when no
                // listener is attached.
                UiUtils.performTick(it);
                DockBar db = (DockBar) target;
                OnModeTapListener lst = db.modeTapListener;
                if (lst == null) {
                } else {
                    ReaderAction mode = (ReaderAction) payload;
                    PdfController pdf = (PdfController) lst;
                    TaskHandler holder = pdf.modes;
                    ReaderAction current = (ReaderAction) holder.primary;
                    ReaderAction forms = ReaderAction.FORMS;
                    // Tapping the tab of the current mode acts as a toggle back to VIEW. Annotate
                    // is checked first, then comment, then forms, so only one exit runs, and each
                    // exit is told which mode comes next.
                    if (mode == current) {
                        boolean editing = pdf.isAnnotateActive();
                        ReaderAction viewMode = ReaderAction.VIEW;
                        if (editing) {
                            pdf.exitAnnotate(viewMode);
                        } else if (pdf.isCommentActive()) {
                            pdf.exitComment(viewMode);
                        } else if ((ReaderAction) holder.primary == forms) {
                            pdf.exitForms(viewMode);
                        } else {
                            holder.switchMode(viewMode);
                        }
                    } else if (!((EnumMap) pdf.panelRegistry.panels).containsKey(mode)) {
                        Toast.makeText(pdf.rootView.getContext(), R.string.chrome_coming_soon, Toast.LENGTH_SHORT).show();
                    } else if (pdf.isAnnotateActive()) {
                        pdf.exitAnnotate(mode);
                    } else if (pdf.isCommentActive()) {
                        pdf.exitComment(mode);
                    } else if ((ReaderAction) holder.primary == forms) {
                        pdf.exitForms(mode);
                    } else {
                        holder.switchMode(mode);
                    }
                }
                return;
            }
            case 2: {
                ActionRow row = (ActionRow) target;
                // Kind 2 is an action row item. A disabled view or a missing listener drops the
                // tap; otherwise the listener receives the item's group id rather than the item
                // itself.
                if (row.actionListener == null || !it.isEnabled()) {
                } else {
                    row.actionListener.onActionSelected(((ActionItem) payload).groupId);
                }
                return;
            }
            case 3: {
                ToolPanel tp = (ToolPanel) target;
                ToolSelection sel = (ToolSelection) payload;
                // Kind 3 is the form tool panel. The panel highlights the tool before the delegate
                // runs, so the highlight changes even when no delegate is attached.
                tp.setActiveTool(sel.type);
                ToolDelegate tsl = tp.delegate;
                if (tsl == null) {
                } else {
                    AnnotationType toolType = sel.type;
                    ToolController tc = (ToolController) tsl;
                    // The controller is activated, stores the tool and applies it, and only then
                    // sets the hint for that type, if a callback is present.
                    tc.state.setActive(true);
                    tc.activeTool = toolType;
                    tc.applyType(toolType);
                    ActionCallback cb = tc.callback;
                    if (cb != null) {
                        cb.setHintRes(ToolController.hintFor(toolType));
                    }
                }
                return;
            }
            case 4: {
                UiUtils.performTick(it);
                AnnotationToolbar atb = (AnnotationToolbar) target;
                AnnotationTool t = (AnnotationTool) payload;
                // Kind 4 is the comment toolbar. The highlight is set first; the comment tool then
                // acts only while both a host and a container are present.
                atb.setActiveTool(t);
                app.comment.CommentToolbarListener lst = atb.listener;
                if (lst == null) {
                } else {
                    CommentTool tool = (CommentTool) lst;
                    ViewerActionHandler host = tool.host;
                    if (host == null || tool.container == null) {
                    } else if (tool.objectId != 0) {
                        if (tool.secondaryPopup == null && tool.primaryPopup == null && tool.pendingMode == 0) {
                            tool.clearActiveTool();
                            tool.dispatchTextRequest();
                        } else {
                            tool.dismissWith(1, new CommentActions(tool, 1));
                        }
                    } else {
                        // Before a new tool starts, the host's annotation tool is reset and any
                        // note popup is removed.
                        host.resetAnnotationTool();
                        tool.removeNotePopup();
                        // The tool's ordinal picks the pending action: 0 gives CommentActions kind
                        // 2, 2 gives kind 3, and any other gives kind 4. The action runs at once
                        // when nothing blocks it; otherwise it runs after dismissWith(2).
                        switch (t.ordinal()) {
                            case 0: {
                                CommentActions pending = new CommentActions(tool, 2);
                                if (tool.secondaryPopup == null && tool.pendingMode == 0) {
                                    pending.run();
                                } else {
                                    tool.dismissWith(2, pending);
                                }
                                break;
                            }
                            case 2: {
                                CommentActions pending = new CommentActions(tool, 3);
                                if (tool.secondaryPopup == null && tool.pendingMode == 0) {
                                    pending.run();
                                } else {
                                    tool.dismissWith(2, pending);
                                }
                                break;
                            }
                            default: {
                                CommentActions pending = new CommentActions(tool, 4);
                                // Unlike ordinals 0 and 2, this default case also waits on an open
                                // primary popup before it runs.
                                if (tool.secondaryPopup == null && tool.primaryPopup == null && tool.pendingMode == 0) {
                                    pending.run();
                                } else {
                                    tool.dismissWith(2, pending);
                                }
                                break;
                            }
                        }
                    }
                }
                return;
            }
            case 5: {
                // Kind 5 is a shape choice in the crop sheet. It rebuilds the crop anchor in the
                // chosen shape and keeps the anchor's pivot and rotation.
                CropShapePanel ev = (CropShapePanel) target;
                AnchorKind st = (AnchorKind) payload;
                app.crop.CropActionTarget ch = ev.cropOverlay;
                if (ch == null) {
                } else {
                    CropOverlay c = (CropOverlay) ch;
                    AnchorSession cm = c.cropModel;
                    if (cm == null) {
                    } else {
                        RectF rf = cm.anchor.rect;
                        RectF frame;
                        // A circle takes ViewUtils.centerSquare of the current rect. Every other
                        // shape keeps a copy of the rect, so the stored rect is never changed in
                        // place.
                        if (st == AnchorKind.CIRCLE) {
                            frame = ViewUtils.centerSquare(rf);
                        } else {
                            frame = new RectF(rf);
                        }
                        // The matrix is recomputed for the new frame from the old anchor matrix,
                        // so the content is fitted to the new frame.
                        Matrix m = ViewUtils.computeFitMatrix(frame, cm.anchor.matrix);
                        Anchor a = cm.anchor;
                        cm.anchor = Anchor.create(st, frame, m, a.pivotX, a.pivotY, a.rotation);
                        // After the model changes, the screen frame, the touch view and the sizer
                        // are all brought up to date, so the overlay and the sheet agree.
                        c.updateScreenFrame();
                        c.touchView.invalidate();
                        c.sizer.refresh();
                    }
                }
                return;
            }
            case 6: {
                AnnotationToolBar anb = (AnnotationToolBar) target;
                AnnotationType at = (AnnotationType) payload;
                // Kind 6 is the ink toolbar. It follows the same order as kind 3: highlight the
                // tool, activate the controller, store and apply the tool, then set the hint if an
                // overlay callback exists.
                anb.setActiveTool(at);
                ToolBarListener lst2 = anb.listener;
                if (lst2 == null) {
                } else {
                    InkToolController ctrl = (InkToolController) lst2;
                    ctrl.drawState.setActive(true);
                    ctrl.activeTool = at;
                    ctrl.applyTool(at);
                    ActionCallback cb = ctrl.overlay;
                    if (cb != null) {
                        cb.setHintRes(InkToolController.getToolHint(at));
                    }
                }
                return;
            }
            case 7: {
                // Kind 7 is the form tool strip. The tapped strip is highlighted, and then the
                // controller's own strip is highlighted too.
                UiUtils.performTick(it);
                ToolStrip ts = (ToolStrip) target;
                FormToolKind si = (FormToolKind) payload;
                ts.setActiveTool(si);
                app.form.ui.ToolStripListener lst3 = ts.listener;
                if (lst3 == null) {
                } else {
                    StripController ctrl2 = (StripController) lst3;
                    ctrl2.selected = si;
                    ToolStrip bar = (ToolStrip) ctrl2.strip;
                    if (bar != null) {
                        bar.setActiveTool(si);
                    }
                    ViewerActionHandler pdf = ctrl2.viewer;
                    if (pdf != null) {
                        // The tool is read back from ctrl2.selected, which was just set to si, so
                        // the viewer and the hint get the same kind the strip shows.
                        pdf.activity.startFormTool((FormToolKind) ctrl2.selected);
                    }
                    ActionCallback act = ctrl2.callback;
                    if (act != null) {
                        act.setHintRes(StripController.titleFor((FormToolKind) ctrl2.selected));
                    }
                }
                return;
            }
            case 8: {
                // Kind 8 is a row in the layers list. It finds the adapter's panel, then its
                // listener, which is taken to be the PdfController set up by the LAYERS action.
                LayersPanel panel = ((LayerAdapter) target).panel;
                if (panel == null) {
                } else {
                    LayerSpec spec = (LayerSpec) payload;
                    LayersPanelListener layerListener = panel.listener;
                    if (layerListener == null) {
                    } else {
                        PdfController pdfCtrl = (PdfController) layerListener;
                        EditorController ec = pdfCtrl.actionHandler.activity.currentDirectEditor();
                        if (ec != null && spec != null) {
                            // A block matches when its pageIndex equals the spec's zIndex and its
                            // blockIndex equals the spec's groupId. For example, zIndex 3 with
                            // groupId 5 selects the first block with pageIndex 3 and blockIndex 5;
                            // the break leaves any later matches unselected.
                            int targetZ = spec.zIndex;
                            int targetGroup = spec.groupId;
                            ContentNode engine = ec.session;
                            ArrayList blocks = ((EditState) engine.block).undoStack;
                            for (int bi = 0; bi < blocks.size(); ++bi) {
                                TextBlock b = (TextBlock) blocks.get(bi);
                                if (b.pageIndex == targetZ && b.blockIndex == targetGroup) {
                                    ((TextEditController) engine.refreshCallback).selectBlock(b);
                                    ((PdfViewBase) engine.view).invalidate();
                                    engine.refreshSelection();
                                    break;
                                }
                            }
                        }
                        // The refresh runs even when no block matched, or when there was no editor
                        // or spec.
                        pdfCtrl.refresh();
                    }
                }
                return;
            }
            case 9: {
                LanguageAdapter lang = (LanguageAdapter) target;
                // Kind 9 is a drawer entry, for example a page target. It does nothing when the
                // adapter returns no items.
                a_2 holder = (a_2) lang.getItems();
                if (holder == null) {
                } else {
                    DrawerItem di = (DrawerItem) payload;
                    ViewMenuCallback emc = (ViewMenuCallback) ((OptionsPanel) holder.b).selectedItem;
                    if (emc != null) {
                        PdfController ctrl3 = emc.pdf;
                        // The entry takes effect only while the callback's panel is still the
                        // controller's current overlay.
                        if (ctrl3.overlay != emc.panel) {
                            // not the active panel; ignore
                        } else if (di.targetIndex >= 0) {
                            ctrl3.actionHandler.goToPage(di.targetIndex);
                            SheetOverlay sheet = ctrl3.overlay;
                            if (sheet != null) {
                                sheet.dismiss(2);
                            }
                        }
                    }
                }
                return;
            }
            case 10: {
                RedactToolbar rtb = (RedactToolbar) target;
                RedactMode rm = (RedactMode) payload;
                // Kind 10 is the redact toolbar. The mode is stored on the controller, the strip
                // is refreshed, and then the hint is chosen.
                rtb.setActiveTool(rm);
                RedactHost lst4 = rtb.listener;
                if (lst4 == null) {
                } else {
                    StripController ctrl4 = (StripController) lst4;
                    ctrl4.strip = rm;
                    ctrl4.refreshStrip();
                    ActionCallback act = ctrl4.callback;
                    if (act != null) {
                        int res;
                        // The hint comes from the mode's ordinal: 1 shows the area hint, 2 the
                        // erase hint, and any other ordinal, 0 included, the text hint.
                        switch (rm.ordinal()) {
                            case 1: res = R.string.chrome_hint_redact_area; break;
                            case 2: res = R.string.chrome_hint_redact_erase; break;
                            default: res = R.string.chrome_hint_redact_text; break;
                        }
                        act.setHintRes(res);
                    }
                }
                return;
            }
            default: {
                // The default branch is a redact menu item. It applies the action to the current
                // editor only when OptionalModuleHelper allows it for the item's element.
                EditAction action = (EditAction) payload;
                RedactHolder rh = (RedactHolder) target;
                if (rh.pdf == null) {
                    // With no controller, break leaves the switch and the method ends, the same as
                    // a return.
                    break;
                }
                if (OptionalModuleHelper.isActionAllowed(rh.element, action)) {
                    PdfController ctrl5 = (PdfController) rh.pdf;
                    EditorController ec2 = ctrl5.actionHandler.activity.currentDirectEditor();
                    if (ec2 != null) {
                        ec2.session.applyAction(action);
                    }
                    // The refresh runs only for allowed actions, but it runs even when no editor
                    // is current.
                    ctrl5.refresh();
                }
                return;
            }
        }
    }
}
