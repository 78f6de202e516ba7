/*
 * Gives typed access to six views of the child_sectioned_recycler_view_item layout: three image
 * views, two text views and a plain separator view. The static inflate and bind methods pass the
 * layout id to the data-binding runtime, which builds the concrete subclass and supplies the views
 * through the protected constructor. Each overload lacking a component argument fetches
 * DataBindingUtil.getDefaultComponent() and forwards to its deprecated twin, so all paths end in
 * inflateInternal or the inherited bind.
 */
package com.zoho.riq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.R;

/**
 * Holds direct references to the views of child_sectioned_recycler_view_item, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class ChildSectionedRecyclerViewItemBinding extends ViewDataBinding {
  /**
   * Filled from slot 2 of the bindings array, the view with id category_iv.
   */
  @NonNull
  public final ImageView categoryIv;

  @NonNull
  public final View separatorView;

  @NonNull
  public final ImageView userImageIv;

  /**
   * Filled from slot 5, view_iv, one of three image views in this layout.
   */
  @NonNull
  public final ImageView viewIv;

  @NonNull
  public final TextView viewSubtextTv;

  @NonNull
  public final TextView viewTv;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected ChildSectionedRecyclerViewItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView categoryIv, View separatorView, ImageView userImageIv, ImageView viewIv, TextView viewSubtextTv, TextView viewTv) {
    // The base class is set up before the fields. The parameters are sorted by field name, which
    // is not the slot order, so the subclass has to reorder them.
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryIv = categoryIv;
    this.separatorView = separatorView;
    this.userImageIv = userImageIv;
    this.viewIv = viewIv;
    this.viewSubtextTv = viewSubtextTv;
    this.viewTv = viewTv;
  }

  @NonNull
  public static ChildSectionedRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters to the inflated top view; with
    // true, the view is also added to root. The returned binding belongs to the inflated layout
    // either way.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChildSectionedRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ChildSectionedRecyclerViewItemBinding>inflateInternal(inflater, R.layout.child_sectioned_recycler_view_item, root, attachToRoot, component);
  }

  @NonNull
  public static ChildSectionedRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the top view is not attached and its layout attributes produce no
    // parent layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChildSectionedRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ChildSectionedRecyclerViewItemBinding>inflateInternal(inflater, R.layout.child_sectioned_recycler_view_item, null, false, component);
  }

  /**
   * The view must be the top of an inflated child_sectioned_recycler_view_item layout; if a
   * binding is already recorded on it, that binding is returned.
   */
  public static ChildSectionedRecyclerViewItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChildSectionedRecyclerViewItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the runtime picks the binding class from this layout id.
    return (ChildSectionedRecyclerViewItemBinding)bind(component, view, R.layout.child_sectioned_recycler_view_item);
  }
}
