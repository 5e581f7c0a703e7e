package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One binding for two layouts, each holding three views:
 * - a file list (fragment_favorite): rootOrCancel the ConstraintLayout root, emptyOrRoot the
 *   empty-state LinearLayout, listOrDelete the RecyclerView;
 * - the delete confirmation (confirmation_dialog, from {@link #inflate}): rootOrCancel the cancel
 *   button, emptyOrRoot the LinearLayout root, listOrDelete the delete button.
 */
public final class ListOrConfirmBinding {
    public final View rootOrCancel;
    public final View emptyOrRoot;
    public final View listOrDelete;

    public ListOrConfirmBinding(View rootOrCancel, View emptyOrRoot, View listOrDelete) {
        this.rootOrCancel = rootOrCancel;
        this.emptyOrRoot = emptyOrRoot;
        this.listOrDelete = listOrDelete;
    }

    /** The delete confirmation, read through ConfirmDialogBinding's lookup of the same layout. */
    public static ListOrConfirmBinding inflate(LayoutInflater inflater) {
        ConfirmDialogBinding confirm = ConfirmDialogBinding.inflate(inflater);
        return new ListOrConfirmBinding(confirm.btnCancel, confirm.getRoot(), confirm.btnDelete);
    }
}
