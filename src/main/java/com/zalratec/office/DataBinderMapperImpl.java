/*
 * Resolves Android data binding classes for six layouts: a layout resource id is first narrowed to
 * a local constant from 1 to 6, then the root view's tag must match that layout's expected tag
 * before the matching binding class is built. getLayoutId runs the reverse path, from such a tag
 * back to the resource id, and convertBrIdToString names binding variable ids. Both tag and name
 * tables sit in static nested holders that are filled once at class initialisation and only read
 * afterwards. collectDependencies hands the library the base adapters mapper as one further
 * mapper.
 */
package com.zalratec.office;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalratec.office.databinding.DialogFileSave2BindingImpl;
import com.zalratec.office.databinding.DialogInfoFooter2BindingImpl;
import com.zalratec.office.databinding.DialogInfoHeader2BindingImpl;
import com.zalratec.office.databinding.ShimerLayoutRecyclerNativeBindingImpl;
import com.zalratec.office.databinding.TopViewerNativeAdListItemBindingImpl;
import com.zalratec.office.databinding.ViewerHeaderBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local constants start at 1 because SparseIntArray.get yields 0 for an absent key, so 0 is left
   * to mean a layout this mapper does not know.
   */
  private static final int LAYOUT_DIALOGFILESAVE2 = 1;

  private static final int LAYOUT_DIALOGINFOFOOTER2 = 2;

  private static final int LAYOUT_DIALOGINFOHEADER2 = 3;

  private static final int LAYOUT_SHIMERLAYOUTRECYCLERNATIVE = 4;

  private static final int LAYOUT_TOPVIEWERNATIVEADLISTITEM = 5;

  private static final int LAYOUT_VIEWERHEADER = 6;

  /**
   * Maps each R.layout id to one of the six local constants; the initial capacity matches the six
   * entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_file_save_2, LAYOUT_DIALOGFILESAVE2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_info_footer_2, LAYOUT_DIALOGINFOFOOTER2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_info_header_2, LAYOUT_DIALOGINFOHEADER2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shimer_layout_recycler_native, LAYOUT_SHIMERLAYOUTRECYCLERNATIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.top_viewer_native_ad_list_item, LAYOUT_TOPVIEWERNATIVEADLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.viewer_header, LAYOUT_VIEWERHEADER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout id gets 0 from the lookup and skips straight to the null return without
    // touching the view.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag is rejected before the switch, so no binding is ever built for a view that
      // carries no tag.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own layout's tag; for example R.layout.viewer_header maps to 6,
      // and the tag must then equal "layout/viewer_header_0" or an IllegalArgumentException naming
      // the received tag is thrown.
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGFILESAVE2: {
          if ("layout/dialog_file_save_2_0".equals(tag)) {
            return new DialogFileSave2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_file_save_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGINFOFOOTER2: {
          if ("layout/dialog_info_footer_2_0".equals(tag)) {
            return new DialogInfoFooter2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_info_footer_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGINFOHEADER2: {
          if ("layout/dialog_info_header_2_0".equals(tag)) {
            return new DialogInfoHeader2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_info_header_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_SHIMERLAYOUTRECYCLERNATIVE: {
          if ("layout/shimer_layout_recycler_native_0".equals(tag)) {
            return new ShimerLayoutRecyclerNativeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for shimer_layout_recycler_native is invalid. Received: " + tag);
        }
        case  LAYOUT_TOPVIEWERNATIVEADLISTITEM: {
          if ("layout/top_viewer_native_ad_list_item_0".equals(tag)) {
            return new TopViewerNativeAdListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for top_viewer_native_ad_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWERHEADER: {
          if ("layout/viewer_header_0".equals(tag)) {
            return new ViewerHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for viewer_header is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked, and no case builds a binding from several roots, so
    // this method returns null whenever it does not throw.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, the same value the layout lookup uses for an absent
    // entry.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0, so only id 0 has a name.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new base adapters mapper is created on every call, and the list holds just that one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeping the table in a nested class means Java builds it when the class is first used, on the
   * first convertBrIdToString call, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag string and holding the R.layout id, so
   * getLayoutId("layout/dialog_info_footer_2_0") returns R.layout.dialog_info_footer_2; like
   * InnerBrLookup it is initialised on first use.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/dialog_file_save_2_0", R.layout.dialog_file_save_2);
      sKeys.put("layout/dialog_info_footer_2_0", R.layout.dialog_info_footer_2);
      sKeys.put("layout/dialog_info_header_2_0", R.layout.dialog_info_header_2);
      sKeys.put("layout/shimer_layout_recycler_native_0", R.layout.shimer_layout_recycler_native);
      sKeys.put("layout/top_viewer_native_ad_list_item_0", R.layout.top_viewer_native_ad_list_item);
      sKeys.put("layout/viewer_header_0", R.layout.viewer_header);
    }
  }
}
