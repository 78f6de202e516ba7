/*
 * Gives typed access to six views of the category_recycler_view_item layout: three image views,
 * two text views and a plain separator view. The static inflate and bind methods pass the layout
 * id to the data-binding runtime, which creates the concrete subclass and hands the views up
 * through the protected constructor. Each overload without a component argument fetches
 * DataBindingUtil.getDefaultComponent() and forwards to its deprecated twin, so every path ends in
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
 * Holds direct references to the views of category_recycler_view_item, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class CategoryRecyclerViewItemBinding extends ViewDataBinding {
  /**
   * Filled from slot 2 of the bindings array, the view with id category_iv.
   */
  @NonNull
  public final ImageView categoryIv;

  @NonNull
  public final ImageView recyclerItemIv;

  @NonNull
  public final TextView recyclerItemSubtextTv;

  @NonNull
  public final TextView recyclerItemTv;

  @NonNull
  public final View separatorView;

  /**
   * Filled from slot 1, the first id mapped, although it is the last constructor argument.
   */
  @NonNull
  public final ImageView userImageIv;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected CategoryRecyclerViewItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView categoryIv, ImageView recyclerItemIv, TextView recyclerItemSubtextTv, TextView recyclerItemTv, View separatorView, ImageView userImageIv) {
    // The base class is set up first. The parameters arrive sorted by field name, so their order
    // differs from the slot order the subclass reads them in.
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryIv = categoryIv;
    this.recyclerItemIv = recyclerItemIv;
    this.recyclerItemSubtextTv = recyclerItemSubtextTv;
    this.recyclerItemTv = recyclerItemTv;
    this.separatorView = separatorView;
    this.userImageIv = userImageIv;
  }

  @NonNull
  public static CategoryRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters to the inflated top view; with
    // true, the view is also added to root. The binding returned is for the inflated layout in
    // both cases.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CategoryRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CategoryRecyclerViewItemBinding>inflateInternal(inflater, R.layout.category_recycler_view_item, root, attachToRoot, component);
  }

  @NonNull
  public static CategoryRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the row is attached nowhere and its layout attributes get no parent
    // layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CategoryRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CategoryRecyclerViewItemBinding>inflateInternal(inflater, R.layout.category_recycler_view_item, null, false, component);
  }

  /**
   * Works only on the top view of an inflated category_recycler_view_item layout; a view that
   * already carries a binding gets that same binding back.
   */
  public static CategoryRecyclerViewItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CategoryRecyclerViewItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is sound because the runtime selects the binding class from this layout id.
    return (CategoryRecyclerViewItemBinding)bind(component, view, R.layout.category_recycler_view_item);
  }
}
