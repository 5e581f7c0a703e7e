/*
 * Resolves data-binding classes for the nine layouts of this module. A static table maps each
 * layout resource to a local number 1 to 9; getDataBinder looks it up, requires the root view's
 * tag to read "layout/<name>_0", and builds the matching binding, some by direct construction and
 * some by mapping child views, clearing tags and requesting a first rebind. An unknown layout
 * yields null, a missing tag a RuntimeException, and a wrong tag an IllegalArgumentException.
 * getLayoutId answers the reverse lookup, from tag to layout id, through LayoutIdMap.
 */
package com.synedor.documentreader.wordoffice;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.databinding.AddFilesBinding;
import app.databinding.CameraBinding;
import app.databinding.CreateOptionsBinding;
import app.databinding.DocViewerBinding;
import app.databinding.FileConvertBinding;
import app.databinding.HomeBindingImpl;
import app.databinding.LanguageBinding;
import app.databinding.QuickActionsBinding;
import com.synedor.documentreader.wordoffice.databinding.FragmentToolsCropImageBindingImpl;

import com.synedor.documentreader.wordoffice.scan.imagetopdf.RecyclerViewEmptySupport;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.isseiaoki.simplecropview.CropImageView;

import app.browse.LayoutIdMap;

import codec.DocumentIdCodec;

import hashing.HashCombiner;

import java.util.ArrayList;
import java.util.List;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for an absent key, which
   * getDataBinder treats as a layout this mapper does not know.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(9);
  static {
    layoutIds.put(R.layout.activity_app, 1);
    layoutIds.put(R.layout.activity_convert, 2);
    layoutIds.put(R.layout.activity_image_to_pdf, 3);
    layoutIds.put(R.layout.activity_language, 4);
    layoutIds.put(R.layout.activity_main, 5);
    layoutIds.put(R.layout.activity_scandocument, 6);
    layoutIds.put(R.layout.bottomsheet_create_file, 7);
    layoutIds.put(R.layout.fragment_tools_crop_image, 8);
    layoutIds.put(R.layout.home_dashboard, 9);
  }
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // Adds the base adapters mapper so bindings from that library resolve alongside this module's
    // layouts.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component,
      View view, int layoutId) {
    // For example, activity_language gives 4 and so reaches case 4; a layout not in the table
    // gives 0 and falls through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // Every layout in the table carries a root tag, so an untagged root means the view was not
        // inflated from a bindable layout.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_app_0".equals(tag)) {
            return new DocViewerBinding(view);
          }
          // The rejected tag is combined with the message, so the exception shows which tag was
          // received.
          throw new IllegalArgumentException(HashCombiner.combine(tag, "The tag for activity_app is invalid. Received: "));
        }
        case  2: {
          if ("layout/activity_convert_0".equals(tag)) {
            return new FileConvertBinding(view);
          }
          throw new IllegalArgumentException(HashCombiner.combine(tag, "The tag for activity_convert is invalid. Received: "));
        }
        case  3: {
          if ("layout/activity_image_to_pdf_0".equals(tag)) {
            // Collects the 27 tagged or id-bearing views of the layout into slots indexed by
            // AddFilesBinding.ADD_FILES_IDS; each cast below throws ClassCastException if a slot
            // holds a view of another type.
            Object[] bindings = ViewDataBinding.mapBindings(view, 27, AddFilesBinding.ADD_FILES_IDS);
            View view24 = (View) bindings[24];
            View view25 = (View) bindings[25];
            FloatingActionButton fab10 = (FloatingActionButton) bindings[10];
            FloatingActionButton fab9 = (FloatingActionButton) bindings[9];
            AppBarLayout appBar = (AppBarLayout) bindings[4];
            FrameLayout frame1 = (FrameLayout) bindings[1];
            Object adLayout = bindings[2];
            // Slot 2 is the included ad layout; when present it must hold adView_container, then
            // tv_loading, then view_d, checked in that order.
            if (adLayout != null) {
              View adView = (View) adLayout;
              // the included ad layout must contain all of its required children
              int missingId = R.id.adView_container;
              // missingId always names the first child not found: if adView_container exists but
              // tv_loading does not, it stays tv_loading, found stays false, and the message names
              // tv_loading.
              boolean found = false;
              if ((LinearLayout) DocumentIdCodec.findChildViewById(R.id.adView_container, adView) != null) {
                // The ad layout's root is also cast to FrameLayout here, so a different root type
                // fails with ClassCastException.
                FrameLayout adFrame = (FrameLayout) adView;
                missingId = R.id.tv_loading;
                if ((TextView) DocumentIdCodec.findChildViewById(R.id.tv_loading, adView) != null) {
                  missingId = R.id.view_d;
                  found = DocumentIdCodec.findChildViewById(R.id.view_d, adView) != null;
                }
              }
              if (!found) {
                // Reported as a NullPointerException carrying the full resource name of the
                // missing child.
                throw new NullPointerException("Missing required view with ID: "
                    .concat(adView.getResources().getResourceName(missingId)));
              }
            }
            LinearLayout layout20 = (LinearLayout) bindings[20];
            FloatingActionButton fab16 = (FloatingActionButton) bindings[16];
            FloatingActionButton fab14 = (FloatingActionButton) bindings[14];
            CardView card18 = (CardView) bindings[18];
            CardView card17 = (CardView) bindings[17];
            CardView card19 = (CardView) bindings[19];
            FloatingActionButton fab12 = (FloatingActionButton) bindings[12];
            CardView card23 = (CardView) bindings[23];
            ShimmerFrameLayout shimmer = (ShimmerFrameLayout) bindings[22];
            LinearLayout layout13 = (LinearLayout) bindings[13];
            LinearLayout layout11 = (LinearLayout) bindings[11];
            LinearLayout layout15 = (LinearLayout) bindings[15];
            LinearLayout rootLayout = (LinearLayout) bindings[0];
            CoordinatorLayout coordinator = (CoordinatorLayout) bindings[3];
            LinearLayout layout8 = (LinearLayout) bindings[8];
            RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) bindings[7];
            LinearLayout layout6 = (LinearLayout) bindings[6];
            Toolbar toolbar = (Toolbar) bindings[5];
            View view26 = (View) bindings[26];
            View view21 = (View) bindings[21];
            // Only six of the mapped views are passed to the binding; the others are cast and
            // checked above.
            AddFilesBinding binding = new AddFilesBinding(view, view24, view25, frame1, rootLayout, view26, view21);
            // All flags are set while the tags are cleaned up, then reset to 1 so exactly one
            // initial binding pass is pending before requestRebind.
            binding.dirtyFlags = -1L;
            // Clears the layout tags so that "layout/..._0" stays on no view once the binding
            // exists.
            rootLayout.setTag(null);
            frame1.setTag(null);
            // Storing the binding under R.id.dataBinding links it to the root, so DataBindingUtil
            // can find it from the view later.
            view.setTag(R.id.dataBinding, binding);
            // The flag is written under the binding's own monitor, so code that reads it under the
            // same lock sees the value.
            synchronized (binding) {
              binding.dirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException(HashCombiner.combine(tag, "The tag for activity_image_to_pdf is invalid. Received: "));
        }
        case  4: {
          if ("layout/activity_language_0".equals(tag)) {
            return new LanguageBinding(view);
          }
          throw new IllegalArgumentException(HashCombiner.combine(tag, "The tag for activity_language is invalid. Received: "));
        }
        case  5: {
          if ("layout/activity_main_0".equals(tag)) {
            return new HomeBindingImpl(view);
          }
          throw new IllegalArgumentException(HashCombiner.combine(tag, "The tag for activity_main is invalid. Received: "));
        }
        case  6: {
          if ("layout/activity_scandocument_0".equals(tag)) {
            return new CameraBinding(view);
          }
          throw new IllegalArgumentException(HashCombiner.combine(tag, "The tag for activity_scandocument is invalid. Received: "));
        }
        case  7: {
          if ("layout/bottomsheet_create_file_0".equals(tag)) {
            // Maps 8 slots using CreateOptionsBinding.sViewsWithIds; slot 0 is the root
            // LinearLayout, slots 1 to 7 the button, cards and space passed to the constructor.
            Object[] bindings = ViewDataBinding.mapBindings(view, 8, CreateOptionsBinding.sViewsWithIds);
            ImageButton imageButton = (ImageButton) bindings[1];
            MaterialCardView card4 = (MaterialCardView) bindings[4];
            Space space = (Space) bindings[7];
            MaterialCardView card6 = (MaterialCardView) bindings[6];
            MaterialCardView card5 = (MaterialCardView) bindings[5];
            MaterialCardView card2 = (MaterialCardView) bindings[2];
            MaterialCardView card3 = (MaterialCardView) bindings[3];
            CreateOptionsBinding binding = new CreateOptionsBinding(view, imageButton, card4, space, card6, card5, card2, card3);
            binding.mDirtyFlags = -1L;
            ((LinearLayout) bindings[0]).setTag(null);
            // setRootTag stores the binding on the root view, doing for this binding what the
            // explicit setTag does in cases 3 and 9.
            binding.setRootTag(view);
            synchronized (binding) {
              binding.mDirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException(HashCombiner.combine(tag, "The tag for bottomsheet_create_file is invalid. Received: "));
        }
        case  8: {
          if ("layout/fragment_tools_crop_image_0".equals(tag)) {
            // The crop layout's generated binding maps its four slots, clears the root's tag,
            // sets the root tag and requests the first rebind itself.
            return new FragmentToolsCropImageBindingImpl(null, view);
          }
          throw new IllegalArgumentException(HashCombiner.combine(tag, "The tag for fragment_tools_crop_image is invalid. Received: "));
        }
        case  9: {
          if ("layout/home_dashboard_0".equals(tag)) {
            // Maps 7 slots using QuickActionsBinding.QUICK_IDS; only the root ConstraintLayout in
            // slot 0 goes to the binding, the other casts check the types of slots 1 to 6.
            Object[] bindings = ViewDataBinding.mapBindings(view, 7, QuickActionsBinding.QUICK_IDS);
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            LinearLayout linearLayout = (LinearLayout) bindings[2];
            MaterialCardView card4 = (MaterialCardView) bindings[4];
            MaterialCardView card6 = (MaterialCardView) bindings[6];
            MaterialCardView card3 = (MaterialCardView) bindings[3];
            TextView textView = (TextView) bindings[1];
            MaterialCardView card5 = (MaterialCardView) bindings[5];
            QuickActionsBinding binding = new QuickActionsBinding(view, rootLayout);
            binding.dirtyFlags = -1L;
            rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            synchronized (binding) {
              binding.dirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException(HashCombiner.combine(tag, "The tag for home_dashboard is invalid. Received: "));
        }
      }
    }
    // null tells the caller this mapper has no binding for the layout.
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
       int layoutId) {
    // With no root views there is no tag to check, so the result is null.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // Known layouts still need a tag on the first root, but every path here ends in null, since
    // none of the nine layouts is resolved from several roots.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    Integer tmpVal = (Integer) LayoutIdMap.layoutIdMap.get(tag);
    // Tags absent from LayoutIdMap give 0 instead of a null unboxing.
    return tmpVal == null ? 0 : tmpVal;
  }
}
