/*
 * Binds the file-details dialog. inflate inflates the layout detached, looks up thirteen child ids
 * one after another, and throws on the first one that is absent. When all are present, it builds
 * the binding from the LinearLayout root and six of those views. getRoot returns the stored root
 * without any cast or choice.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.button.MaterialButton;
import codec.DocumentIdCodec;

public final class DetailsDialogBinding implements androidx.viewbinding.ViewBinding {

    public final LinearLayout rootView;
    public final MaterialButton btnOk;
    public final ImageButton ivDetailsClose;
    public final TextView tvDate;
    public final TextView tvFilePath;
    public final TextView tvName;
    public final TextView tvSize;

    /**
     * Text parameters map by position: the first to tvDate, the second to tvFilePath, the third to
     * tvName and the fourth to tvSize. These do not match inflate's local variable numbering.
     */
    public DetailsDialogBinding(LinearLayout linearLayout, MaterialButton materialButton, ImageButton imageButton, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.rootView = linearLayout;
        this.btnOk = materialButton;
        this.ivDetailsClose = imageButton;
        this.tvDate = textView;
        this.tvFilePath = textView2;
        this.tvName = textView3;
        this.tvSize = textView4;
    }

    /**
     * Inflated with no parent and not attached. The caller is responsible for placing the returned
     * root into a window or dialog.
     */
    public static DetailsDialogBinding inflate(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(R.layout.details_dialog, null, false);
        // i9 is updated just before each lookup, so at the throw it names the view that failed.
        // Example: if every view up to tvName is found but tvPermission is not, i9 equals
        // R.id.tvPermission and only that id appears in the message.
        int i9 = R.id.btnDetailOk;
        MaterialButton materialButton = (MaterialButton) DocumentIdCodec.findChildViewById(R.id.btnDetailOk, inflate);
        if (materialButton != null) {
            i9 = R.id.ivDetailsClose;
            ImageButton imageButton = (ImageButton) DocumentIdCodec.findChildViewById(R.id.ivDetailsClose, inflate);
            if (imageButton != null) {
                i9 = R.id.tvDate;
                TextView textView = (TextView) DocumentIdCodec.findChildViewById(R.id.tvDate, inflate);
                if (textView != null) {
                    i9 = R.id.tvDetails;
                    TextView textView2 = (TextView) DocumentIdCodec.findChildViewById(R.id.tvDetails, inflate);
                    if (textView2 != null) {
                        i9 = R.id.tvFilePath;
                        TextView textView3 = (TextView) DocumentIdCodec.findChildViewById(R.id.tvFilePath, inflate);
                        if (textView3 != null) {
                            i9 = R.id.tvName;
                            TextView textView4 = (TextView) DocumentIdCodec.findChildViewById(R.id.tvName, inflate);
                            if (textView4 != null) {
                                i9 = R.id.tvPermission;
                                TextView textView5 = (TextView) DocumentIdCodec.findChildViewById(R.id.tvPermission, inflate);
                                if (textView5 != null) {
                                    i9 = R.id.tvSize;
                                    TextView textView6 = (TextView) DocumentIdCodec.findChildViewById(R.id.tvSize, inflate);
                                    if (textView6 != null) {
                                        i9 = R.id.tvTitleDate;
                                        TextView textView7 = (TextView) DocumentIdCodec.findChildViewById(R.id.tvTitleDate, inflate);
                                        if (textView7 != null) {
                                            i9 = R.id.tvTitleFile;
                                            TextView textView8 = (TextView) DocumentIdCodec.findChildViewById(R.id.tvTitleFile, inflate);
                                            if (textView8 != null) {
                                                i9 = R.id.tvTitleName;
                                                TextView textView9 = (TextView) DocumentIdCodec.findChildViewById(R.id.tvTitleName, inflate);
                                                if (textView9 != null) {
                                                    i9 = R.id.tvTitlePermission;
                                                    TextView textView10 = (TextView) DocumentIdCodec.findChildViewById(R.id.tvTitlePermission, inflate);
                                                    if (textView10 != null) {
                                                        i9 = R.id.tvTitleSize;
                                                        TextView textView11 = (TextView) DocumentIdCodec.findChildViewById(R.id.tvTitleSize, inflate);
                                                        if (textView11 != null) {
                                                            // Inflate's local textView3 (tvFilePath), textView4
                                                            // (tvName) and textView6 (tvSize) fill the second,
                                                            // third and fourth text parameters. The LinearLayout
                                                            // cast requires the layout's root to be a
                                                            // LinearLayout.
                                                            return new DetailsDialogBinding((LinearLayout) inflate, materialButton, imageButton, textView, textView3, textView4, textView6);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached when a lookup returned null. The message carries the resource name of i9.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i9)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
