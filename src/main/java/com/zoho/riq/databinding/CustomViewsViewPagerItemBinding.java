/*
 * Gives typed access to three views of the custom_views_view_pager_item layout: a RecyclerView, a
 * LinearLayout and a text view. The static inflate and bind methods pass the layout id to the
 * data-binding runtime, which builds the concrete subclass and supplies the views through the
 * protected constructor. Each overload without a component argument fetches
 * DataBindingUtil.getDefaultComponent() and forwards to its deprecated twin, so every path ends in
 * inflateInternal or the inherited bind.
 */
package com.zoho.riq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.riq.R;

/**
 * Holds direct references to the views of custom_views_view_pager_item, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class CustomViewsViewPagerItemBinding extends ViewDataBinding {
  /**
   * Filled from slot 1 of the bindings array; here field-name order and slot order agree, so the
   * slots pass through unchanged.
   */
  @NonNull
  public final RecyclerView categoryRecyclerView;

  @NonNull
  public final LinearLayout noFilterLayout;

  @NonNull
  public final TextView noFilterTv;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected CustomViewsViewPagerItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView categoryRecyclerView, LinearLayout noFilterLayout, TextView noFilterTv) {
    // The base class is set up before the three fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryRecyclerView = categoryRecyclerView;
    this.noFilterLayout = noFilterLayout;
    this.noFilterTv = noFilterTv;
  }

  @NonNull
  public static CustomViewsViewPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters to the inflated top view; with
    // true, the view is also added to root. The returned binding is for the inflated layout either
    // way.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomViewsViewPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CustomViewsViewPagerItemBinding>inflateInternal(inflater, R.layout.custom_views_view_pager_item, root, attachToRoot, component);
  }

  @NonNull
  public static CustomViewsViewPagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the top view is not attached and its layout attributes yield no
    // parent layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomViewsViewPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CustomViewsViewPagerItemBinding>inflateInternal(inflater, R.layout.custom_views_view_pager_item, null, false, component);
  }

  /**
   * The view must be the top of an inflated custom_views_view_pager_item layout; an existing
   * binding on it is returned instead of a new one.
   */
  public static CustomViewsViewPagerItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomViewsViewPagerItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the runtime picks the binding class from this layout id.
    return (CustomViewsViewPagerItemBinding)bind(component, view, R.layout.custom_views_view_pager_item);
  }
}
