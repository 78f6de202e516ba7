/*
 * Turns layout resource ids and root-view tags into the generated binding class for each of
 * sixteen layouts. getDataBinder first maps a resource id through INTERNAL_LAYOUT_ID_LOOKUP to a
 * local index from 1 to 16. It then checks that the root view's tag equals "layout/<name>_0"
 * before constructing the matching BindingImpl. getLayoutId runs the other way, from such a tag
 * back to the resource id, through InnerLayoutIdLookup, while convertBrIdToString names the
 * variable ids held in BR. The tables and the switch must list the same layouts; one missing from
 * a table gives null, 0 or an exception.
 */
package com.zoho.riq;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.databinding.ActivityCheckinMapPreviewDialogBindingImpl;
import com.zoho.riq.databinding.CategoryRecyclerViewItemBindingImpl;
import com.zoho.riq.databinding.ChildSectionedRecyclerViewItemBindingImpl;
import com.zoho.riq.databinding.CustomDefaultToastLayoutBindingImpl;
import com.zoho.riq.databinding.CustomViewsViewPagerItemBindingImpl;
import com.zoho.riq.databinding.FragmentCustomViewsBindingImpl;
import com.zoho.riq.databinding.GotoFavouritesItemBindingImpl;
import com.zoho.riq.databinding.GotoRecentsItemBindingImpl;
import com.zoho.riq.databinding.GotoSearchItemBindingImpl;
import com.zoho.riq.databinding.ParentSectionedRecyclerViewItemBindingImpl;
import com.zoho.riq.databinding.RiqColorviewCriteriaItemBindingImpl;
import com.zoho.riq.databinding.RiqColorviewsCriteriaListFragmentBindingImpl;
import com.zoho.riq.databinding.RiqCustomViewsSearchFragmentBindingImpl;
import com.zoho.riq.databinding.ToastErrorLayoutBindingImpl;
import com.zoho.riq.databinding.ToastSuccessLayoutBindingImpl;
import com.zoho.riq.databinding.ToastWarningLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is kept
   * to mean the layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYCHECKINMAPPREVIEWDIALOG = 1;

  private static final int LAYOUT_CATEGORYRECYCLERVIEWITEM = 2;

  private static final int LAYOUT_CHILDSECTIONEDRECYCLERVIEWITEM = 3;

  private static final int LAYOUT_CUSTOMDEFAULTTOASTLAYOUT = 4;

  private static final int LAYOUT_CUSTOMVIEWSVIEWPAGERITEM = 5;

  private static final int LAYOUT_FRAGMENTCUSTOMVIEWS = 6;

  private static final int LAYOUT_PARENTSECTIONEDRECYCLERVIEWITEM = 7;

  private static final int LAYOUT_RIQCOLORVIEWCRITERIAITEM = 8;

  private static final int LAYOUT_RIQCOLORVIEWSCRITERIALISTFRAGMENT = 9;

  private static final int LAYOUT_RIQCUSTOMVIEWSSEARCHFRAGMENT = 10;

  private static final int LAYOUT_TOASTERRORLAYOUT = 11;

  private static final int LAYOUT_TOASTSUCCESSLAYOUT = 12;

  private static final int LAYOUT_TOASTWARNINGLAYOUT = 13;

  private static final int LAYOUT_GOTOFAVOURITESITEM = 14;

  private static final int LAYOUT_GOTORECENTSITEM = 15;

  private static final int LAYOUT_GOTOSEARCHITEM = 16;

  /**
   * Keyed by R.layout resource id, with the local index as value; the initial capacity 16 matches
   * the number of entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Adding a layout means adding a constant above, a put here, a case in getDataBinder and a tag
    // entry in InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.activity_checkin_map_preview_dialog, LAYOUT_ACTIVITYCHECKINMAPPREVIEWDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.category_recycler_view_item, LAYOUT_CATEGORYRECYCLERVIEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.child_sectioned_recycler_view_item, LAYOUT_CHILDSECTIONEDRECYCLERVIEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.custom_default_toast_layout, LAYOUT_CUSTOMDEFAULTTOASTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.custom_views_view_pager_item, LAYOUT_CUSTOMVIEWSVIEWPAGERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.fragment_custom_views, LAYOUT_FRAGMENTCUSTOMVIEWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.parent_sectioned_recycler_view_item, LAYOUT_PARENTSECTIONEDRECYCLERVIEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.riq_colorview_criteria_item, LAYOUT_RIQCOLORVIEWCRITERIAITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.riq_colorviews_criteria_list_fragment, LAYOUT_RIQCOLORVIEWSCRITERIALISTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.riq_custom_views_search_fragment, LAYOUT_RIQCUSTOMVIEWSSEARCHFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.toast_error_layout, LAYOUT_TOASTERRORLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.toast_success_layout, LAYOUT_TOASTSUCCESSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.toast_warning_layout, LAYOUT_TOASTWARNINGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.goto_favourites_item, LAYOUT_GOTOFAVOURITESITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.goto_recents_item, LAYOUT_GOTORECENTSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zoho.riq.R.layout.goto_search_item, LAYOUT_GOTOSEARCHITEM);
  }

  /**
   * Returns null when layoutId is not in the table, throws RuntimeException when the root view has
   * no tag, and throws IllegalArgumentException when the tag is not the one expected for that
   * layout. Example: a view inflated from toast_error_layout has its id mapped to 11, the tag
   * "layout/toast_error_layout_0" matches in case 11, and a ToastErrorLayoutBindingImpl wrapping
   * that view is returned.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example R.layout.goto_recents_item maps to 15, while any id not put in the static block
    // maps to 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layoutId absent from the table reads as 0 and skips straight to the null return, without
    // touching the view.
    if(localizedLayoutId > 0) {
      // Only the root view's tag is checked, and it must be present before any layout-specific
      // comparison.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCHECKINMAPPREVIEWDIALOG: {
          // Calling equals on the literal means a tag of any type, such as a non-String object,
          // just fails the match and reaches the throw below instead of causing a cast error.
          if ("layout/activity_checkin_map_preview_dialog_0".equals(tag)) {
            return new ActivityCheckinMapPreviewDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_checkin_map_preview_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_CATEGORYRECYCLERVIEWITEM: {
          if ("layout/category_recycler_view_item_0".equals(tag)) {
            return new CategoryRecyclerViewItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for category_recycler_view_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CHILDSECTIONEDRECYCLERVIEWITEM: {
          if ("layout/child_sectioned_recycler_view_item_0".equals(tag)) {
            return new ChildSectionedRecyclerViewItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for child_sectioned_recycler_view_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMDEFAULTTOASTLAYOUT: {
          if ("layout/custom_default_toast_layout_0".equals(tag)) {
            return new CustomDefaultToastLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_default_toast_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMVIEWSVIEWPAGERITEM: {
          if ("layout/custom_views_view_pager_item_0".equals(tag)) {
            return new CustomViewsViewPagerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_views_view_pager_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCUSTOMVIEWS: {
          if ("layout/fragment_custom_views_0".equals(tag)) {
            return new FragmentCustomViewsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_custom_views is invalid. Received: " + tag);
        }
        case  LAYOUT_PARENTSECTIONEDRECYCLERVIEWITEM: {
          if ("layout/parent_sectioned_recycler_view_item_0".equals(tag)) {
            return new ParentSectionedRecyclerViewItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for parent_sectioned_recycler_view_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RIQCOLORVIEWCRITERIAITEM: {
          if ("layout/riq_colorview_criteria_item_0".equals(tag)) {
            return new RiqColorviewCriteriaItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for riq_colorview_criteria_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RIQCOLORVIEWSCRITERIALISTFRAGMENT: {
          if ("layout/riq_colorviews_criteria_list_fragment_0".equals(tag)) {
            return new RiqColorviewsCriteriaListFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for riq_colorviews_criteria_list_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_RIQCUSTOMVIEWSSEARCHFRAGMENT: {
          if ("layout/riq_custom_views_search_fragment_0".equals(tag)) {
            return new RiqCustomViewsSearchFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for riq_custom_views_search_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TOASTERRORLAYOUT: {
          if ("layout/toast_error_layout_0".equals(tag)) {
            return new ToastErrorLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toast_error_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TOASTSUCCESSLAYOUT: {
          if ("layout/toast_success_layout_0".equals(tag)) {
            return new ToastSuccessLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toast_success_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TOASTWARNINGLAYOUT: {
          if ("layout/toast_warning_layout_0".equals(tag)) {
            return new ToastWarningLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toast_warning_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_GOTOFAVOURITESITEM: {
          if ("layout/goto_favourites_item_0".equals(tag)) {
            return new GotoFavouritesItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for goto_favourites_item is invalid. Received: " + tag);
        }
        case  LAYOUT_GOTORECENTSITEM: {
          if ("layout/goto_recents_item_0".equals(tag)) {
            return new GotoRecentsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for goto_recents_item is invalid. Received: " + tag);
        }
        case  LAYOUT_GOTOSEARCHITEM: {
          if ("layout/goto_search_item_0".equals(tag)) {
            return new GotoSearchItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for goto_search_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids not listed in INTERNAL_LAYOUT_ID_LOOKUP, since each listed index
    // returns or throws inside its case.
    return null;
  }

  /**
   * Variant for a binding built from several root views, where only the tag of views[0] is read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before indexing views[0], which would otherwise throw on an empty array or
    // dereference a null array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for every known layout whose first view has a tag this method
      // returns null; a missing tag still throws above.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: for example "layout/goto_search_item_0" yields
   * R.layout.goto_search_item. A null tag or one not in the table yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test comes before unboxing, since unboxing a missing entry would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up the name for a BR field id: 0 gives "_all", 1 gives "text", and any other id gives
   * null because SparseArray.get returns null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new list sized for exactly one entry, holding the mapper from the data binding base
   * adapters library.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Mirrors the BR constants by value, so changing an id or adding a field in BR needs the same
   * change here.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "text");
    }
  }

  /**
   * Holding the map in a nested class means it is filled when the class is first used, on the
   * first getLayoutId call, rather than when the outer mapper loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Initial capacity 16 is the layout count. The default load factor of 0.75 still lets the map
     * resize once while filling.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      // Each key is the same literal that getDataBinder compares against, and each value is the
      // resource id INTERNAL_LAYOUT_ID_LOOKUP keys on, so a tag and its layout stay paired across
      // both tables.
      sKeys.put("layout/activity_checkin_map_preview_dialog_0", com.zoho.riq.R.layout.activity_checkin_map_preview_dialog);
      sKeys.put("layout/category_recycler_view_item_0", com.zoho.riq.R.layout.category_recycler_view_item);
      sKeys.put("layout/child_sectioned_recycler_view_item_0", com.zoho.riq.R.layout.child_sectioned_recycler_view_item);
      sKeys.put("layout/custom_default_toast_layout_0", com.zoho.riq.R.layout.custom_default_toast_layout);
      sKeys.put("layout/custom_views_view_pager_item_0", com.zoho.riq.R.layout.custom_views_view_pager_item);
      sKeys.put("layout/fragment_custom_views_0", com.zoho.riq.R.layout.fragment_custom_views);
      sKeys.put("layout/parent_sectioned_recycler_view_item_0", com.zoho.riq.R.layout.parent_sectioned_recycler_view_item);
      sKeys.put("layout/riq_colorview_criteria_item_0", com.zoho.riq.R.layout.riq_colorview_criteria_item);
      sKeys.put("layout/riq_colorviews_criteria_list_fragment_0", com.zoho.riq.R.layout.riq_colorviews_criteria_list_fragment);
      sKeys.put("layout/riq_custom_views_search_fragment_0", com.zoho.riq.R.layout.riq_custom_views_search_fragment);
      sKeys.put("layout/toast_error_layout_0", com.zoho.riq.R.layout.toast_error_layout);
      sKeys.put("layout/toast_success_layout_0", com.zoho.riq.R.layout.toast_success_layout);
      sKeys.put("layout/toast_warning_layout_0", com.zoho.riq.R.layout.toast_warning_layout);
      sKeys.put("layout/goto_favourites_item_0", com.zoho.riq.R.layout.goto_favourites_item);
      sKeys.put("layout/goto_recents_item_0", com.zoho.riq.R.layout.goto_recents_item);
      sKeys.put("layout/goto_search_item_0", com.zoho.riq.R.layout.goto_search_item);
    }
  }
}
