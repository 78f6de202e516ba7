/*
 * Exposes the views of riq_custom_views_search_fragment as final fields: a back button, title,
 * search view, progress bar, a sectioned RecyclerView and a no-records text. The subclass assigns
 * each field once. All inflate and bind overloads pass R.layout.riq_custom_views_search_fragment
 * to ViewDataBinding. The forms without a component use DataBindingUtil.getDefaultComponent(), and
 * the forms without a parent inflate with a null root and false.
 */
package com.zoho.riq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.riq.R;

/**
 * Holds direct references to the views of riq_custom_views_search_fragment, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class RiqCustomViewsSearchFragmentBinding extends ViewDataBinding {
  /**
   * Taken from slot 1 (back_button).
   */
  @NonNull
  public final ImageView backButton;

  /**
   * Taken from slot 6 (no_records_tv).
   */
  @NonNull
  public final TextView noRecordsTv;

  /**
   * Taken from slot 5 (parent_sectioned_recycler_view).
   */
  @NonNull
  public final RecyclerView parentSectionedRecyclerView;

  /**
   * Taken from slot 2 (title_tv).
   */
  @NonNull
  public final TextView titleTv;

  /**
   * Taken from slot 4 (views_search_progress_bar).
   */
  @NonNull
  public final ProgressBar viewsSearchProgressBar;

  /**
   * Taken from slot 3 (views_search_view), an androidx.appcompat SearchView.
   */
  @NonNull
  public final SearchView viewsSearchView;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected RiqCustomViewsSearchFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, TextView noRecordsTv, RecyclerView parentSectionedRecyclerView, TextView titleTv, ProgressBar viewsSearchProgressBar, SearchView viewsSearchView) {
    // The base class receives the root and field count before the fields are set.
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.noRecordsTv = noRecordsTv;
    this.parentSectionedRecyclerView = parentSectionedRecyclerView;
    this.titleTv = titleTv;
    this.viewsSearchProgressBar = viewsSearchProgressBar;
    this.viewsSearchView = viewsSearchView;
  }

  @NonNull
  public static RiqCustomViewsSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and forwards.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RiqCustomViewsSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Even without attaching, root supplies the inflated view's layout params. The view is added
    // only if attachToRoot is true.
    return ViewDataBinding.<RiqCustomViewsSearchFragmentBinding>inflateInternal(inflater, R.layout.riq_custom_views_search_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static RiqCustomViewsSearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RiqCustomViewsSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the XML root's layout_ attributes are dropped and the view stays detached.
    return ViewDataBinding.<RiqCustomViewsSearchFragmentBinding>inflateInternal(inflater, R.layout.riq_custom_views_search_fragment, null, false, component);
  }

  public static RiqCustomViewsSearchFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RiqCustomViewsSearchFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // For an already inflated view of this layout. The cast narrows the base result to this type.
    return (RiqCustomViewsSearchFragmentBinding)bind(component, view, R.layout.riq_custom_views_search_fragment);
  }
}
