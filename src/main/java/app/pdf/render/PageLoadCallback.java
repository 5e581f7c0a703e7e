/*
 * Receives the form fields loaded for a page. It keeps them only if they answer the view's current
 * form request, that is, if the index and offset match. In that case it stores an unmodifiable
 * copy as the page's field list. It then reconciles the controller's selected field by finding the
 * snapshot with the same generation: when no match is found the selection is cleared, and when one
 * is found the state is rebuilt around it and the revision is bumped if the field or its bounds
 * changed. The overlay is invalidated afterwards.
 */
package app.pdf.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import forms.controller.FormFieldController;
import app.forms.FetchTask;
import app.forms.FormField;
import app.forms.FormFieldBounds;
import app.forms.FormFieldOptions;
import app.task.ResultCallback;
import app.task.TaskResult;

public final class PageLoadCallback implements ResultCallback {
    public final PdfPageView view;
    public final int requestId;
    public final long version;

    public PageLoadCallback(PdfPageView view, int requestId, long version) {
        this.view = view;
        this.requestId = requestId;
        this.version = version;
    }

    @Override
    public final void onResult(TaskResult raw) {
        if (!raw.success) {
            // A failed load is dropped without any change, not even an overlay refresh.
            return;
        }
        PdfPageView view = this.view;
        FetchTask poll = view.formPageState;
        List<FormField> accepted = (List<FormField>) raw.value;
        // A response for another page, or for an older request on this page, is dropped.
        if (poll.index != requestId || poll.offset != version) {
            return;
        }
        // The list is copied before being wrapped, so later changes to the received list do not
        // show through.
        poll.source = Collections.unmodifiableList(new ArrayList<FormField>(accepted));
        FormFieldController controller = view.formController;
        FormField current = controller.state.field;
        if (current == null) {
            view.invalidateOverlay();
            return;
        }
        FetchTask snapshots = controller.snapshots;
        FormField updated = null;
        // The search runs only when the snapshots belong to the controller's page; otherwise
        // updated stays null and the selection is cleared below.
        if (snapshots.index == controller.pageId) {
            int generation = current.generation;
            for (FormField candidate : (List<FormField>) snapshots.source) {
                if (candidate.generation == generation) {
                    updated = candidate;
                    break;
                }
            }
        }
        if (updated == null) {
            controller.clearPending();
            controller.setState(1, 7, null, null, false, true);
        } else {
            boolean semanticChange = !FormFieldController.sameFieldDeep(current, updated)
                    || !Objects.equals(controller.state.bounds, updated.bounds);
            // Example: with status 6 and a changed field, the new state has status 2, flags 7 and
            // visible true; without a change, status, flags and visibility are kept.
            boolean showToolbarAfterReload = semanticChange
                    && controller.state.pageIndex == 6;
            int toolbarStatus = showToolbarAfterReload ? 2 : controller.state.pageIndex;
            int flags = showToolbarAfterReload ? 7 : controller.state.fieldFlags;
            FormFieldBounds bounds = updated.bounds;
            boolean visible = showToolbarAfterReload || controller.state.visible;
            long nextRevision = controller.revision;
            if (semanticChange) {
                // The revision goes up only on a semantic change, for example from 4 to 5;
                // otherwise the new state keeps 4.
                nextRevision += 1L;
                controller.revision = nextRevision;
            }
            controller.state = new FormFieldOptions(
                    toolbarStatus, flags, updated, bounds, visible, nextRevision);
            if (semanticChange) {
                controller.clearPending();
                PdfPageView loadedPage = (PdfPageView) controller.host.target;
                loadedPage.invalidateOverlay();
            }
        }
        view.invalidateOverlay();
    }
}
