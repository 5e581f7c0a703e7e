/*
 * Turns viewer commands into changes on the DocumentActivity it wraps: it records analytics
 * events, switches annotation tools and colours, applies layout presets, edits pages through the
 * activity's page-edit history, and reports unsaved changes and annotation summaries. Most methods
 * read or write activity fields and cast the open document to AnnotationEditor. Page edits follow
 * one pattern on HistoryStack: on success an undo action goes onto the secondary stack and
 * commitPageReference is called, and on failure cancel is called. The class is also the
 * window-insets listener, storing safe insets on the activity and passing them to the chrome host.
 */
package app.pdf.render;

import android.graphics.RectF;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.analytics.PdfAnnotationManager;
import annotation.AnnotationDomain;
import annotation.AnnotationType;
import app.dispatch.AnnotationSummary;
import enums.Ordinals;
import app.history.TextLayoutUtils;
import app.editor.state.HistoryStack;
import app.history.PageEditAction;
import app.pagenav.PageNavigator;
import app.pdf.model.PdfAnnot;
import app.support2.InputUcsArgs;
import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.core.common.DocumentAnalytics;

import java.util.ArrayList;
import java.util.Locale;

public final class ViewerActionHandler implements OnApplyWindowInsetsListener {
    public final DocumentActivity activity;

    public ViewerActionHandler(DocumentActivity activity) {
        this.activity = activity;
    }

    public static void logAction(final String action, final String result) {
        DocumentAnalytics.action("pdfviewer", action, result);
    }

    /**
     * The boolean becomes the string success or failed under the pdf_pages category.
     */
    public static void logPageResult(final String action, final boolean success) {
        DocumentAnalytics.result("pdf_pages", action, success ? "success" : "failed");
    }

    /**
     * An empty name falls back to signatures, and a null name throws from isEmpty. The value is a
     * shared static, so every later signature listing and save uses it.
     */
    public static void setSignatureFolder(final String folder) {
        AnnotationUtils.SIGNATURE_PREFS_NAME = folder.isEmpty() ? "signatures" : folder;
    }

    /**
     * Logs the type's lowercase name and sets the domain only when a document view exists, then
     * switches the activity's tool in every case.
     */
    public void startAnnotation(final AnnotationType type, final AnnotationDomain domain) {
        logAction("pdf_annotation", type.name().toLowerCase(Locale.ROOT));
        if (activity.docView != null) {
            activity.docView.setAnnotationDomain(domain);
        }
        activity.setToolMode(DocumentActivity.toolForAnnotation(type));
    }

    public void openAnnotations() {
        logAction("pdf_annotation", "open");
        activity.setAnnotateMode(true);
    }

    public void setReflowMode(final boolean enabled) {
        logAction("reader_view", enabled ? "reflow_on" : "reflow_off");
        activity.showSourceViewer(enabled);
    }

    /**
     * Only presets 1 to 4 are accepted; any other value throws NullPointerException before
     * anything is logged or changed.
     */
    public void applyPreset(final int preset) {
        final String presetName;
        switch (preset) {
            case 1:
                presetName = "PAGE_HORIZONTAL";
                break;
            case 2:
                presetName = "PAGE_VERTICAL";
                break;
            case 3:
                presetName = "CONTINUOUS_HORIZONTAL";
                break;
            case 4:
                presetName = "CONTINUOUS_VERTICAL";
                break;
            default:
                throw new NullPointerException();
        }
        // For example, preset 3 logs preset_continuous_horizontal.
        logAction("reader_view", "preset_" + presetName.toLowerCase(Locale.ROOT));
        // presets 1..4 map to ordinals 0..3
        switch (Ordinals.ordinal(preset)) {
            // Ordinal 0, and any value not matched below, falls to the default case, page-by-page
            // horizontal.
            case 1:
                activity.setViewMode(PageScrollMode.PageByPage, ScrollOrientation.Vertical);
                break;
            case 2:
                activity.setViewMode(PageScrollMode.Continuous, ScrollOrientation.Horizontal);
                break;
            case 3:
                activity.setViewMode(PageScrollMode.Continuous, ScrollOrientation.Vertical);
                break;
            default:
                activity.setViewMode(PageScrollMode.PageByPage, ScrollOrientation.Horizontal);
                break;
        }
        // Insets are refreshed after the layout change only when a chrome host is attached.
        if (activity.chromeHost != null) {
            activity.chromeHost.refreshInsets();
        }
    }

    /**
     * Rectangle, oval and line shapes share the ink colour, and other types use the tool from
     * toolForAnnotation. A tool without its own field changes nothing, yet applyAnnotationColors
     * still runs.
     */
    public void setAnnotationColor(final AnnotationType type, final int color) {
        final AnnotationTool tool = type == AnnotationType.SHAPE_RECT
                || type == AnnotationType.SHAPE_OVAL
                || type == AnnotationType.SHAPE_LINE
                ? AnnotationTool.Ink : DocumentActivity.toolForAnnotation(type);
        if (tool == AnnotationTool.Ink) {
            activity.inkColor = color;
        } else if (tool == AnnotationTool.Highlight) {
            activity.highlightColor = color;
        } else if (tool == AnnotationTool.AreaHighlight) {
            activity.areaHighlightColor = color;
        } else if (tool == AnnotationTool.TextHighlight) {
            activity.textHighlightColor = color;
        } else if (tool == AnnotationTool.Underline) {
            activity.underlineColor = color;
        } else if (tool == AnnotationTool.StrikeOut) {
            activity.strikeOutColor = color;
        } else if (tool == AnnotationTool.EditText) {
            activity.editTextColor = color;
        }
        activity.applyAnnotationColors();
    }

    /**
     * Uses the same type-to-tool mapping as setAnnotationColor. Tools without a stored colour get
     * opaque yellow in ARGB.
     */
    public int annotationColor(final AnnotationType type) {
        final AnnotationTool tool = type == AnnotationType.SHAPE_RECT
                || type == AnnotationType.SHAPE_OVAL
                || type == AnnotationType.SHAPE_LINE
                ? AnnotationTool.Ink : DocumentActivity.toolForAnnotation(type);
        if (tool == AnnotationTool.Ink) {
            return activity.inkColor;
        }
        if (tool == AnnotationTool.Highlight) {
            return activity.highlightColor;
        }
        if (tool == AnnotationTool.AreaHighlight) {
            return activity.areaHighlightColor;
        }
        if (tool == AnnotationTool.TextHighlight) {
            return activity.textHighlightColor;
        }
        if (tool == AnnotationTool.Underline) {
            return activity.underlineColor;
        }
        if (tool == AnnotationTool.StrikeOut) {
            return activity.strikeOutColor;
        }
        if (tool == AnnotationTool.EditText) {
            return activity.editTextColor;
        }
        return 0xffffff00;
    }

    /**
     * Clears AnnotationUtils state before returning the activity to the View tool.
     */
    public void resetAnnotationTool() {
        AnnotationUtils.reset();
        activity.setToolMode(AnnotationTool.View);
    }

    /**
     * Succeeds only for a non-negative index that the navigator allows to rotate. In that case it
     * commits the page; otherwise it calls cancel and reports failure.
     */
    public boolean rotatePage(final int sourceIndex, final int degrees) {
        HistoryStack queue = activity.pageEditHistory;
        int rotation = 0;
        boolean changed = false;
        if (sourceIndex >= 0 && ((PageNavigator) queue.primary).canRotatePage(sourceIndex, degrees)) {
            HistoryStack target = (HistoryStack) queue.secondary;
            // normalize to [0, 360) and record only quarter and half turns
            int normalized = degrees % 360;
            if (normalized < 0) {
                normalized += 360;
            }
            // -90 normalises to 270 and is recorded as -90, and 450 becomes 90. Multiples of 360
            // and angles that are not right angles leave rotation at 0, so no undo action is
            // pushed, but the page is still committed and reported as changed.
            if (normalized == 270) {
                rotation = -90;
            } else if (normalized == 180) {
                rotation = 180;
            } else if (normalized == 90) {
                rotation = 90;
            }
            if (sourceIndex >= 0 && rotation != 0) {
                target.push(new PageEditAction(sourceIndex, rotation));
            }
            queue.commitPageReference(sourceIndex);
            changed = true;
        } else {
            queue.cancel();
        }
        logPageResult("rotate", changed);
        return changed;
    }

    public boolean duplicatePage(final int sourceIndex) {
        HistoryStack queue = activity.pageEditHistory;
        AnnotationSession document;
        boolean changed = false;
        // Requires a non-negative index, a document reachable through the navigator's activity,
        // and success from the native duplicate call.
        if (sourceIndex >= 0
                && (document = ((PageNavigator) queue.primary).activity.document) != null
                && ((AnnotationEditor) document).pdfCore.duplicatePage(sourceIndex)) {
            HistoryStack target = (HistoryStack) queue.secondary;
            if (sourceIndex >= 0) {
                target.push(new PageEditAction(sourceIndex, 0, (byte) 0));
            }
            changed = true;
            // The commit names sourceIndex + 1, the position just after the source page.
            queue.commitPageReference(sourceIndex + 1);
        } else {
            queue.cancel();
        }
        logPageResult("duplicate", changed);
        return changed;
    }

    /**
     * Reports unsaved changes when the history size or latest revision differs from the baselines
     * stored on the activity, or when an active edit session in form mode has its unsaved flag
     * set. Without a document it returns false.
     */
    public boolean hasUnsavedChanges() {
        return activity.document != null
                && (((AnnotationEditor) activity.document).historySize() != activity.baselineFormHistory
                || ((AnnotationEditor) activity.document).latestHistoryRevision() != activity.baselineFormVersion
                || activity.editSessionActive && activity.formSession && activity.unsavedFlag.value);
    }

    /**
     * Builds a raw list of AnnotationSummary entries in page order, skipping null and locked
     * annotations.
     */
    public ArrayList collectAnnotations() {
        final ArrayList result = new ArrayList();
        if (activity.document == null)
            return result;
        AnnotationEditor nativeEditor = (AnnotationEditor) activity.document;
        InputUcsArgs p = nativeEditor.services;
        PdfAnnot[] annots;
        int pageCount = nativeEditor.pageCount();
        ArrayList<AnnotationSummary> all = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            annots = nativeEditor.listAnnotations(i);
            for (PdfAnnot a : annots) {
                if (a != null &&
                        !a.locked) {
                    int typeIndex = TextLayoutUtils.mapRawToIndex(a.type);
                    // Type index 0 is kept whatever its contents; indices 4, 8, 9, 11 and 15 are
                    // kept only with non-blank contents.
                    boolean isEditable = typeIndex == 0;
                    boolean isRealText = !a.contents.trim().isEmpty() &&
                            (typeIndex == 8 ||
                                    typeIndex == 9 ||
                                    typeIndex == 11
                                    || typeIndex == 4
                                    || typeIndex == 15
                            );
                    if (isEditable || isRealText) {
                        // Names are turned into ids through the services' manager. An empty label
                        // gives linkedId 0, and any other label is resolved the same way.
                        int oid = ((PdfAnnotationManager) p.manager).getAnnotationId(a.name);
                        RectF rect = new RectF(a.bounds);
                        int linkedId;
                        if (a.label.isEmpty()) {
                            linkedId = 0;
                        } else {
                            linkedId = ((PdfAnnotationManager) p.manager).getAnnotationId(a.label);
                        }
                        all.add(new AnnotationSummary(i, oid, a.contents, rect, typeIndex, linkedId));
                    }
                }
            }
        }
        result.addAll(all);

        return result;
    }

    /**
     * Clamps page to the range 0 to count-1, so page 12 of 10 shows index 9 and -3 shows 0.
     * Nothing happens without a view, a document or at least one page.
     */
    public void goToPage(final int page) {
        if (activity.docView == null || activity.document == null) {
            return;
        }
        final int count = ((AnnotationEditor) activity.document).pageCount();
        if (count > 0) {
            activity.docView.setDisplayedViewIndex(Math.max(0, Math.min(page, count - 1)));
        }
    }

    // same preset values as applyPreset
    public int getViewModeIndex() {
        // Any mode other than Continuous counts as page-by-page, and any direction other than
        // Vertical counts as horizontal.
        if (activity.pageMode == PageScrollMode.Continuous) {
            return activity.scrollDirection == ScrollOrientation.Vertical ? 4 : 3;
        }
        return activity.scrollDirection == ScrollOrientation.Vertical ? 2 : 1;
    }

    /**
     * The original insets are returned unchanged, so they are not consumed here.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat insets) {
        activity.chromeInsets = AnnotationUtils.getSafeInsets(insets);
        if (activity.chromeHost != null) {
            activity.chromeHost.applyInsets(activity.chromeInsets);
        }
        return insets;
    }
}
