package r9;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;
import com.synedor.documentreader.wordoffice.R;

import codec.DocumentIdCodec;

/**
 * The photo editor's filter screen (layout fragment_photo_filter) as app.photocrop.PhotoFilterFragment
 * and its collectors use it: the page pager with its navigation row, the filter / adjust panel and
 * the bottom bar.
 */
public final class FragmentPhotoFilterBinding implements ViewBinding {

    public final LinearLayout rootView;
    public final LinearLayout layoutTopBar;
    public final MaterialToolbar toolbar;
    public final ViewPager2 viewPager;
    /** The row under the pager; hidden while there is only one page. */
    public final LinearLayout layoutPageNav;
    public final LinearLayout bottomControls;
    public final AppCompatImageButton btnPrevPage;
    public final MaterialTextView tvPageIndicator;
    public final AppCompatImageButton btnNextPage;
    /** Rotate, flip, crop and delete for the current page. */
    public final LinearLayout layoutTools;
    public final AppCompatImageButton btnRotate;
    public final AppCompatImageButton btnFlip;
    public final AppCompatImageButton btnCropPage;
    public final AppCompatImageButton btnDeletePage;
    public final LinearLayout filterPanel;
    public final RecyclerView rvFilters;
    /** The brightness / contrast / saturation / warmth controls, shown instead of the main actions. */
    public final LinearLayout layoutAdjust;
    public final MaterialButton btnBrightness;
    public final MaterialButton btnContrast;
    public final MaterialButton btnSaturation;
    public final MaterialButton btnWarmth;
    public final Slider sliderAdjust;
    public final MaterialTextView tvAdjustValue;
    /** When checked, the adjustment made on the current page is copied to every page. */
    public final MaterialCheckBox cbApplyAll;
    public final MaterialButton btnAdjustCancel;
    public final MaterialButton btnAdjustApply;
    public final MaterialButton btnCancel;
    public final MaterialButton btnFilterApplyToAll;
    public final LinearLayout bottomBar;
    public final LinearLayout layoutMainActions;
    public final MaterialButton btnAdjust;
    public final MaterialButton btnNext;
    public final MaterialButton btnSubmit;

    private FragmentPhotoFilterBinding(LinearLayout rootView) {
        this.rootView = rootView;
        layoutTopBar = find(rootView, R.id.layoutTopBar);
        toolbar = find(rootView, R.id.toolbar);
        viewPager = find(rootView, R.id.viewPager);
        layoutPageNav = find(rootView, R.id.layoutPageNav);
        bottomControls = find(rootView, R.id.bottomControls);
        btnPrevPage = find(rootView, R.id.btnPrevPage);
        tvPageIndicator = find(rootView, R.id.tvPageIndicator);
        btnNextPage = find(rootView, R.id.btnNextPage);
        layoutTools = find(rootView, R.id.layoutTools);
        btnRotate = find(rootView, R.id.btnRotate);
        btnFlip = find(rootView, R.id.btnFlip);
        btnCropPage = find(rootView, R.id.btnCropPage);
        btnDeletePage = find(rootView, R.id.btnDeletePage);
        filterPanel = find(rootView, R.id.filterPanel);
        rvFilters = find(rootView, R.id.rvFilters);
        layoutAdjust = find(rootView, R.id.layoutAdjust);
        btnBrightness = find(rootView, R.id.btnBrightness);
        btnContrast = find(rootView, R.id.btnContrast);
        btnSaturation = find(rootView, R.id.btnSaturation);
        btnWarmth = find(rootView, R.id.btnWarmth);
        sliderAdjust = find(rootView, R.id.sliderAdjust);
        tvAdjustValue = find(rootView, R.id.tvAdjustValue);
        cbApplyAll = find(rootView, R.id.cbApplyAll);
        btnAdjustCancel = find(rootView, R.id.btnAdjustCancel);
        btnAdjustApply = find(rootView, R.id.btnAdjustApply);
        btnCancel = find(rootView, R.id.btnCancel);
        btnFilterApplyToAll = find(rootView, R.id.btnFilterApplyToAll);
        bottomBar = find(rootView, R.id.bottomBar);
        layoutMainActions = find(rootView, R.id.layoutMainActions);
        btnAdjust = find(rootView, R.id.btnAdjust);
        btnNext = find(rootView, R.id.btnNext);
        btnSubmit = find(rootView, R.id.btnSubmit);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates fragment_photo_filter with parent's layout params, attaching it only when
     * attachToParent is true (a fragment's view is attached by the fragment manager).
     */
    public static FragmentPhotoFilterBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_photo_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentPhotoFilterBinding((LinearLayout) root);
    }

    /** The view with the given id, which the layout must hold (otherwise a NullPointerException names it). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        View view = DocumentIdCodec.findChildViewById(id, root);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }
        return (T) view;
    }
}
