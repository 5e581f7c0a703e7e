package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

/**
 * A row of a file list (item_pdf_list) as the row click handlers see it: the row and its
 * favourite star (ivPdfFav), whose icon they flip between filled and empty.
 */
public final class PdfItemBinding implements ViewBinding {

    public final View rootView;
    /** The favourite star. */
    public final ImageView star;

    public PdfItemBinding(View rootView, ImageView star) {
        this.rootView = rootView;
        this.star = star;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
