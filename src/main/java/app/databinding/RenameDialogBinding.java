/*
 * Shares one ViewBinding shape between the rename dialog and other layouts, told apart by variant.
 * inflate builds variant 2 from the rename layout after checking four child ids, and throws if any
 * is missing. The four-argument constructor builds variant 1, where btnSave is a TextView and
 * btnCancel an ImageView. getRoot casts rootView to ConstraintLayout, RelativeLayout or
 * LinearLayout according to the variant.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.synedor.documentreader.wordoffice.R;
import codec.DocumentIdCodec;

public final class RenameDialogBinding implements androidx.viewbinding.ViewBinding {

    /**
     * Variant 0 is reachable only through the general constructor. Variant 1 comes from the
     * four-argument constructor and variant 2 from inflate.
     */
    public final int variant;
    public final ViewGroup rootView;

    public final View btnCancel;
    public final View btnSave;
    /**
     * Typed TextView so it can hold both layouts' views. It holds an EditText only in the variant
     * 2 built by inflate.
     */
    public final TextView etName;

    /**
     * The caller-supplied variant must match the root's real type, or getRoot throws
     * ClassCastException.
     */
    public RenameDialogBinding(ViewGroup rootView, View btnCancel, View btnSave, EditText etName, int variant) {
        this.variant = variant;
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnSave = btnSave;
        this.etName = etName;
    }

    public static RenameDialogBinding inflate(LayoutInflater layoutInflater) {
        // Inflated with no parent and not attached. As each lookup begins, i9 takes that id, so
        // the exception names the first view found missing, for example R.id.etName if both
        // buttons exist but the text field does not.
        View inflate = layoutInflater.inflate(R.layout.rename_dialog, (ViewGroup) null, false);
        int i9 = R.id.btnRenameCancel;
        AppCompatButton appCompatButton = (AppCompatButton) DocumentIdCodec.findChildViewById(R.id.btnRenameCancel, inflate);
        if (appCompatButton != null) {
            i9 = R.id.btnSave;
            AppCompatButton appCompatButton2 = (AppCompatButton) DocumentIdCodec.findChildViewById(R.id.btnSave, inflate);
            if (appCompatButton2 != null) {
                i9 = R.id.etName;
                EditText editText = (EditText) DocumentIdCodec.findChildViewById(R.id.etName, inflate);
                if (editText != null) {
                    i9 = R.id.tvTitle;
                    TextView textView = (TextView) DocumentIdCodec.findChildViewById(R.id.tvTitle, inflate);
                    if (textView != null) {
                        // Variant 2 reaches getRoot's default branch, which casts to LinearLayout,
                        // the same type as the cast here.
                        return new RenameDialogBinding((LinearLayout) inflate, appCompatButton, appCompatButton2, editText, 2);
                    }
                }
            }
        }
        // Only reached after a lookup returned null. i9 names the view that was missing.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i9)));
    }

    @Override
    public final View getRoot() {
        // The root type depends on the layout this binding was built from
        switch (variant) {
            case 0:
                return (ConstraintLayout) rootView;
            case 1:
                return (RelativeLayout) rootView;
            default:
                return (LinearLayout) rootView;
        }
    }

    /**
     * Arguments map by position: the first TextView to btnSave, the ImageView to btnCancel and the
     * second TextView to etName. Code that needs an EditText from etName can rely on that only for
     * variant 2.
     */
    public RenameDialogBinding(RelativeLayout relativeLayout, TextView textView, ImageView imageView, TextView textView2) {
        this.variant = 1;
        this.rootView = relativeLayout;
        this.btnSave = textView;
        this.btnCancel = imageView;
        this.etName = textView2;
    }

}
