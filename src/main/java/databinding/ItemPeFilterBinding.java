package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.synedor.documentreader.wordoffice.R;

import codec.DocumentIdCodec;

/**
 * One entry of the photo editor's filter strip (layout item_pe_filter), as nortezo.FilterAdapter
 * binds it: the card whose ring marks the selection, the preview, the premium crown and the label.
 */
public final class ItemPeFilterBinding implements ViewBinding {

    public final View rootView;
    public final MaterialCardView cardFilter;
    public final AppCompatImageView ivFilterPreview;
    public final AppCompatImageView ivCrown;
    public final AppCompatTextView tvFilterName;

    public ItemPeFilterBinding(View rootView, MaterialCardView cardFilter,
            AppCompatImageView ivFilterPreview, AppCompatImageView ivCrown,
            AppCompatTextView tvFilterName) {
        this.rootView = rootView;
        this.cardFilter = cardFilter;
        this.ivFilterPreview = ivFilterPreview;
        this.ivCrown = ivCrown;
        this.tvFilterName = tvFilterName;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates item_pe_filter into parent's layout params (attached only when attachToParent is
     * true, as a RecyclerView row must not be) and finds its four views.
     *
     * @throws NullPointerException naming the id when the layout lacks one of them
     */
    public static ItemPeFilterBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_pe_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        int id = R.id.cardFilter;
        MaterialCardView card = (MaterialCardView) DocumentIdCodec.findChildViewById(id, root);
        if (card != null) {
            id = R.id.ivFilterPreview;
            AppCompatImageView preview = (AppCompatImageView) DocumentIdCodec.findChildViewById(id, root);
            if (preview != null) {
                id = R.id.ivCrown;
                AppCompatImageView crown = (AppCompatImageView) DocumentIdCodec.findChildViewById(id, root);
                if (crown != null) {
                    id = R.id.tvFilterName;
                    AppCompatTextView name = (AppCompatTextView) DocumentIdCodec.findChildViewById(id, root);
                    if (name != null) {
                        return new ItemPeFilterBinding(root, card, preview, crown, name);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                + root.getResources().getResourceName(id));
    }
}
