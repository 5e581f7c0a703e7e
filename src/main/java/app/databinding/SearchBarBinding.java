/*
 * Binds a search bar layout without data binding. bind() looks up seven required children below a
 * ConstraintLayout root and builds an instance only when all of them are found; otherwise it
 * throws, naming the first missing ID. The constructor just stores the views, and getRoot()
 * returns the root.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.synedor.documentreader.wordoffice.R;

import androidx.viewbinding.ViewBinding;

public final class SearchBarBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    /**
     * bind() sets this to the same view as rootView.
     */
    public final ConstraintLayout searchBarRoot;

    public final EditText etSearchDoc;

    public final ImageView ivCancelSearch;

    public final ImageView ivDrawerMenu;

    public final ImageView ivPremium;

    public final ImageView ivSearch;

    public final LinearLayout lnlSearch;

    public final TextView tvPdfReader;

    public SearchBarBinding(
            ConstraintLayout rootView, ConstraintLayout searchBarRoot, EditText etSearchDoc,
            ImageView ivCancelSearch, ImageView ivDrawerMenu, ImageView ivPremium, ImageView ivSearch,
            LinearLayout lnlSearch, TextView tvPdfReader
    ) {
        this.rootView = rootView;
        this.searchBarRoot = searchBarRoot;
        this.etSearchDoc = etSearchDoc;
        this.ivCancelSearch = ivCancelSearch;
        this.ivDrawerMenu = ivDrawerMenu;
        this.ivPremium = ivPremium;
        this.ivSearch = ivSearch;
        this.lnlSearch = lnlSearch;
        this.tvPdfReader = tvPdfReader;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Casts the root first, so a root that is not a ConstraintLayout throws ClassCastException
     * before any lookup.
     */
    public static SearchBarBinding bind(View rootView) {

        ConstraintLayout searchBarRoot = (ConstraintLayout) rootView;

        int id = R.id.etSearchDoc;
        // Each lookup sets id first and breaks out of this block on null, so after the block id is
        // the first missing ID. For example, if etSearchDoc, ivCancelSearch and ivDrawerMenu are
        // found but ivPremium is not, the break leaves id at R.id.ivPremium and the exception
        // message ends with its resource name.
        missingId: {
        // findChildViewById searches the root's children, not the root itself.
        EditText etSearchDoc = (EditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (etSearchDoc == null) {
            break missingId;
        }

        id = R.id.ivCancelSearch;
        ImageView ivCancelSearch = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (ivCancelSearch == null) {
            break missingId;
        }

        id = R.id.ivDrawerMenu;
        ImageView ivDrawerMenu = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (ivDrawerMenu == null) {
            break missingId;
        }

        id = R.id.ivPremium;
        ImageView ivPremium = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (ivPremium == null) {
            break missingId;
        }

        id = R.id.ivSearch;
        ImageView ivSearch = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (ivSearch == null) {
            break missingId;
        }

        id = R.id.lnlSearch;
        LinearLayout lnlSearch = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (lnlSearch == null) {
            break missingId;
        }

        id = R.id.tvPdfReader;
        TextView tvPdfReader = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (tvPdfReader == null) {
            break missingId;
        }

        // Reached only when all seven lookups succeed; rootView is cast again and passed as both
        // root fields.
        return new SearchBarBinding(
                (ConstraintLayout) rootView, searchBarRoot, etSearchDoc, ivCancelSearch, ivDrawerMenu, ivPremium,
                ivSearch, lnlSearch, tvPdfReader
        );
        }

        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException reports the missing view, and callers get no partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
