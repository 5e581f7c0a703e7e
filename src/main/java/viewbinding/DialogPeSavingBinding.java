package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.R;

import codec.DocumentIdCodec;

/**
 * Views of the dialog_pe_saving layout: the photo editor's progress dialog while the edited pages
 * are written, with a spinner and a "done/total" counter (tv_progress) shown for multi-page saves.
 */
public final class DialogPeSavingBinding implements androidx.viewbinding.ViewBinding {

    public final LinearLayout rootView;
    public final TextView tvProgress;

    public DialogPeSavingBinding(LinearLayout rootView, TextView tvProgress) {
        this.rootView = rootView;
        this.tvProgress = tvProgress;
    }

    /** Inflates the layout, attaching it to {@code parent} only when {@code attachToParent} is set. */
    public static DialogPeSavingBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.dialog_pe_saving, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        TextView progress = (TextView) DocumentIdCodec.findChildViewById(R.id.tv_progress, inflate);
        if (progress != null) {
            return new DialogPeSavingBinding((LinearLayout) inflate, progress);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(R.id.tv_progress)));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
