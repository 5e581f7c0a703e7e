/*
 * Serves several dialog layouts through one ViewBinding shape. An int variant records which layout
 * an instance came from. Each constructor or inflate factory stores a root view and up to two
 * child views in generic fields, and getRoot casts the stored view back to the root type for that
 * variant. The inflate factories inflate a layout with no parent, look up each required child by
 * id, and throw if any is missing. What btnCancel and btnDelete hold depends on the variant: in
 * variant 1 they are a FrameLayout and a ProgressBar, and in variant 3 btnCancel holds the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import codec.DocumentIdCodec;

public final class ConfirmDialogBinding implements androidx.viewbinding.ViewBinding {

    /**
     * The variant is fixed at construction. Values 0 and 8 come from the inflate factories, 1, 2
     * and 3 from the typed constructors, and any other value only from the general constructor.
     * getRoot relies on this value to choose its cast.
     */
    public final int variant;
    public final ViewGroup rootView;
    public final View btnCancel;
    public final View btnDelete;

    /**
     * Here the caller picks the variant. It must match the actual type of the view that getRoot
     * will cast; for example, variant 0 with a CardView root throws ClassCastException when
     * getRoot is called.
     */
    public ConfirmDialogBinding(ViewGroup rootView, View btnCancel, View btnDelete, int variant) {
        this.variant = variant;
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnDelete = btnDelete;
    }

    /**
     * Variant 1: the card is the root, btnCancel receives the FrameLayout and btnDelete receives
     * the ProgressBar, not buttons.
     */
    public ConfirmDialogBinding(CardView cardView, AppCompatButton appCompatButton, AppCompatButton appCompatButton2, FrameLayout frameLayout, ProgressBar progressBar) {
        this.variant = 1;
        this.rootView = cardView;
        this.btnCancel = frameLayout;
        this.btnDelete = progressBar;
    }

    /**
     * Variant 2: the card is the root, btnCancel receives the first text view and btnDelete the
     * progress bar. getRoot casts the root to CardView, as in variant 1.
     */
    public ConfirmDialogBinding(CardView cardView, AppCompatTextView textView, ProgressBar progressBar, AppCompatTextView textView2) {
        this.variant = 2;
        this.rootView = cardView;
        this.btnCancel = textView;
        this.btnDelete = progressBar;
    }

    /**
     * The layout is inflated with a null parent and attachToRoot false, so the root comes back
     * detached. i9 always holds the id being checked, so the exception names the first view found
     * missing. Example: if btnCancel is found but btnDelete is not, i9 is R.id.btnDelete and the
     * message ends with that id's resource name.
     */
    public static ConfirmDialogBinding inflate(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(R.layout.confirmation_dialog, null, false);
        int i9 = R.id.btnCancel;
        AppCompatButton appCompatButton = (AppCompatButton) DocumentIdCodec.findChildViewById(R.id.btnCancel, inflate);
        if (appCompatButton != null) {
            i9 = R.id.btnDelete;
            AppCompatButton appCompatButton2 = (AppCompatButton) DocumentIdCodec.findChildViewById(R.id.btnDelete, inflate);
            if (appCompatButton2 != null) {
                i9 = R.id.tvConfirmText;
                TextView textView = (TextView) DocumentIdCodec.findChildViewById(R.id.tvConfirmText, inflate);
                if (textView != null) {
                    // Variant 0 makes getRoot cast to LinearLayout. The cast here already requires
                    // the layout's root to be a LinearLayout.
                    return new ConfirmDialogBinding((LinearLayout) inflate, appCompatButton, appCompatButton2, 0);
                }
            }
        }
        // Reached only when one of the lookups above returned null. getResourceName turns i9 into
        // a readable id name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i9)));
    }

    /**
     * Same check-then-build pattern for the delete-page layout. The two buttons are required, the
     * root must be a MaterialCardView, and the result gets variant 8.
     */
    public static ConfirmDialogBinding inflateDeletePage(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(R.layout.dialog_pe_delete_page, null, false);
        int i9 = R.id.btn_cancel;
        MaterialButton materialButton = (MaterialButton) DocumentIdCodec.findChildViewById(R.id.btn_cancel, inflate);
        if (materialButton != null) {
            i9 = R.id.btn_delete;
            MaterialButton materialButton2 = (MaterialButton) DocumentIdCodec.findChildViewById(R.id.btn_delete, inflate);
            if (materialButton2 != null) {
                return new ConfirmDialogBinding((MaterialCardView) inflate, materialButton, materialButton2, 8);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i9)));
    }

    @Override
    public final View getRoot() {
        // The root type depends on the layout this binding was built from
        return switch (variant) {
            // Any variant outside 0 to 8 falls here and casts the root to FrameLayout.
            default -> (FrameLayout) this.rootView;
            case 0 -> (LinearLayout) this.rootView;
            case 1 -> (CardView) this.rootView;
            case 2 -> (CardView) this.rootView;
            // Variant 3 keeps its ConstraintLayout in btnCancel, so the root is read from there
            // and not from rootView.
            case 3 -> (ConstraintLayout) this.btnCancel;
            case 4 -> (ConstraintLayout) this.rootView;
            case 5 -> (LinearLayout) this.rootView;
            case 6 -> (FrameLayout) this.rootView;
            case 7 -> (LinearLayout) this.rootView;
            case 8 -> (MaterialCardView) this.rootView;
        };
    }


    /**
     * Variant 3 stores fields in a different order from the other constructors: the
     * ConstraintLayout goes to btnCancel, the LinearLayout to rootView and the RecyclerView to
     * btnDelete. getRoot returns the ConstraintLayout, while rootView holds an inner layout.
     */
    public ConfirmDialogBinding(ConstraintLayout constraintLayout, LinearLayout linearLayout, RecyclerView recyclerView) {
        this.variant = 3;
        this.btnCancel = constraintLayout;
        this.rootView = linearLayout;
        this.btnDelete = recyclerView;
    }

}
