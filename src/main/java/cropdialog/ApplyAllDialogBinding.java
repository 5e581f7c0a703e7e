/*
 * Builds the views of the apply-to-all dialog from its layout. inflate inflates the layout with no
 * parent, then looks up each required child by id in a fixed order: thumbnail, title, message,
 * cancel, apply. When all five are found, it wraps them with the root card in one binding. If a
 * lookup returns null, it stops and throws, naming that view's id.
 */
package cropdialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.synedor.documentreader.wordoffice.R;

import codec.DocumentIdCodec;

/**
 * Views of the dialog_pe_apply_all layout: the photo editor's "apply to all pages?" question, a
 * picture, a title and a message over a cancel and an apply button.
 */
public final class ApplyAllDialogBinding implements androidx.viewbinding.ViewBinding {

    public final MaterialCardView rootView;
    public final ImageView thumbnail;
    public final TextView titleText;
    public final TextView messageText;
    public final MaterialButton cancelButton;
    public final MaterialButton applyButton;

    /**
     * Stores the views as given, without checking for null; inflate only calls it once every
     * lookup has succeeded.
     */
    public ApplyAllDialogBinding(MaterialCardView rootView, ImageView thumbnail, TextView titleText, TextView messageText, MaterialButton cancelButton, MaterialButton applyButton) {
        this.rootView = rootView;
        this.thumbnail = thumbnail;
        this.titleText = titleText;
        this.messageText = messageText;
        this.cancelButton = cancelButton;
        this.applyButton = applyButton;
    }

    /** Inflates the layout unattached, for a Dialog's setContentView. */
    public static ApplyAllDialogBinding inflate(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(R.layout.dialog_pe_apply_all, null, false);
        // id is set before each lookup, so that after a failed lookup it still holds that view's
        // id for the error message.
        int id = R.id.iv_thumbnail;
        ImageView thumbnail = (ImageView) DocumentIdCodec.findChildViewById(id, inflate);
        if (thumbnail != null) {
            id = R.id.tv_title;
            TextView title = (TextView) DocumentIdCodec.findChildViewById(id, inflate);
            if (title != null) {
                id = R.id.tv_message;
                TextView message = (TextView) DocumentIdCodec.findChildViewById(id, inflate);
                if (message != null) {
                    id = R.id.btn_cancel;
                    MaterialButton cancel = (MaterialButton) DocumentIdCodec.findChildViewById(id, inflate);
                    if (cancel != null) {
                        id = R.id.btn_apply;
                        MaterialButton apply = (MaterialButton) DocumentIdCodec.findChildViewById(id, inflate);
                        if (apply != null) {
                            // The root view is cast to MaterialCardView, so the layout's root
                            // element must be one, or this throws ClassCastException.
                            return new ApplyAllDialogBinding((MaterialCardView) inflate, thumbnail, title, message, cancel, apply);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }
}
