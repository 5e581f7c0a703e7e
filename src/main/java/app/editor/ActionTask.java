/*
 * Runs one of four edit-session actions on a ContentNode, chosen by the action code given at
 * construction. Code 0 flushes the node and then runs its event listener. Code 1 shows the
 * not-saved message and clears the block formatter. Code 2 queues a batch edit of the current
 * page. Any other code moves an insert mode back to text editing. Each case reads and casts only
 * the node fields it needs.
 */
package app.editor;

import android.view.View;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;

import app.pdf.render.DocumentEventRunnable;
import app.pdf.render.ReaderGestureHandler;
import app.jaldetro.engine.EzPdfEditorEngine;
import shared.TaggedHolder;
import content.ContentNode;
import editor.input.EditMode;
import formatting.BlockFormatter;

public final class ActionTask implements Runnable {
    // Selects which of the actions in run() is performed.
    public final int action;
    public final ContentNode host;

    public ActionTask(ContentNode node, int action) {
        this.action = action;
        this.host = node;
    }

    @Override
    public final void run() {
        // Only 0, 1 and 2 have their own case, so a code such as 3 or -1 runs the default branch.
        switch (this.action) {
            case 0: {
                ContentNode node = this.host;
                // The flush comes first, so the listener sees the node after its flush.
                node.flush();
                DocumentEventRunnable listener = (DocumentEventRunnable) node.event;
                // A node without an event listener is only flushed.
                if (listener != null) {
                    listener.run();
                }
                break;
            }
            case 1: {
                ContentNode node = this.host;
                View view = (ReaderGestureHandler) node.view;
                Toast.makeText(view.getContext(), R.string.chrome_text_edit_not_saved, Toast.LENGTH_LONG).show();
                BlockFormatter formatter = (BlockFormatter) node.formatter;
                // The formatter is cleared and then refreshed, and only after both is the view
                // invalidated, so the redraw shows the cleared state.
                formatter.clear();
                formatter.refresh();
                view.invalidate();
                break;
            }
            case 2: {
                ContentNode node = this.host;
                TextEditQueue queue = (TextEditQueue) node.queue;
                // A busy node or any edit still counted as pending in the queue ends the run
                // without touching state, so no batch edit is stacked on one in flight.
                if (node.busy || queue.pendingCount.get() > 0) {
                    return;
                }
                EzPdfEditorEngine session = ((TaggedHolder) node.holder).getDocumentEditor();
                int pageIndex = ((EditState) node.state).pageIndex;
                // A negative pageIndex, as left at EditState's initial -1, counts as no page, just
                // as a missing editor session does.
                if (session != null && pageIndex >= 0) {
                    queue.enqueue(new BatchEditTask(node, session, pageIndex, 1), false);
                } else {
                    // Nothing is queued in this branch, so the saving and loading flags are
                    // cleared here and the node is flushed.
                    node.saving = false;
                    node.loading = false;
                    node.flush();
                }
                break;
            }
            default: {
                ContentNode node = this.host;
                EditState state = (EditState) node.state;
                EditMode mode = state.mode;
                // Only the two insert modes are changed; any other mode stays as it is and the
                // view is not refreshed.
                if (mode == EditMode.InsertText || mode == EditMode.InsertImage) {
                    state.mode = EditMode.EditText;
                    node.refreshView();
                }
                break;
            }
        }
    }
}
