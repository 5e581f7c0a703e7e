package ui;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import app.pdf.render.ViewerActionHandler;
import app.pdf.render2.SignPadView;
import app.pdf.render2.SignToolController;

import chrome.CancelListener;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;

/**
 * Host object handed to several owners; the constructor decides its role ({@link #kind}):
 * <ul>
 * <li>0, from ImageToPDFActivity: the callback of the page-selection action mode. Ending the
 * mode (back or the close button) clears the selection and lets the next long press start a new
 * mode.</li>
 * <li>1, from a view: holds the editor view that input-method updates are sent for.</li>
 * <li>2, from the PDF text editor (TextEditController): holds the controller its input belongs
 * to; it runs no action mode.</li>
 * <li>3, from the sign tool: the cancel of its placement hint bar; it drops the pending placement,
 * the bar and the pad's active tool.</li>
 * </ul>
 */
public final class InputViewHost implements ActionMode.Callback, CancelListener {
    public final int kind;
    /** The owner: the activity (kind 0), the editor view (kind 1) or the text controller (kind 2). */
    public final Object target;
    /** A payload an owner leaves here, e.g. the DigestHelper ViewerActionHandler sets a digest up with. */
    public Object data;

    public InputViewHost(ImageToPDFActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public InputViewHost(View editorView) {
        this.kind = 1;
        this.target = editorView;
    }

    public InputViewHost(app.editor.TextEditController controller) {
        this.kind = 2;
        this.target = controller;
    }

    public InputViewHost(SignToolController controller) {
        this.kind = 3;
        this.target = controller;
    }

    /** Cancelling the sign tool's placement: the tool is reset when a host is set, the hint bar and the active tool go either way. */
    @Override
    public void onCancel() {
        if (kind != 3) {
            return;
        }
        SignToolController controller = (SignToolController) target;
        ViewerActionHandler handler = controller.handler;
        if (handler != null) {
            handler.resetAnnotationTool();
        }
        controller.removePlaceBar();
        SignPadView pad = controller.toolView;
        if (pad != null) {
            pad.setActiveTool(-1);
        }
    }

    /**
     * Only the selection role runs an action mode; the title is the selection count and its one
     * item, Delete, removes the selected images.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (kind != 0) {
            return false;
        }
        menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.image_pdf_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Delete takes the selected images out of the workspace's list, last position first so the
     * positions still to remove stay valid, then ends the mode.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (kind != 0 || item.getItemId() != R.id.delete) {
            return false;
        }
        ImageToPDFActivity activity = (ImageToPDFActivity) target;
        SparseBooleanArray selected = activity.adapter.selectedItems;
        for (int i = selected.size() - 1; i >= 0; i--) {
            activity.adapter.items.remove(selected.keyAt(i));
        }
        mode.finish();
        return true;
    }

    /** Clears the selection and forgets the finished mode, so toggling starts a new one. */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (kind != 0) {
            return;
        }
        ImageToPDFActivity activity = (ImageToPDFActivity) target;
        activity.actionMode = null;
        if (activity.adapter != null) {
            activity.adapter.selectedItems.clear();
            activity.adapter.notifyDataSetChanged();
        }
    }
}
