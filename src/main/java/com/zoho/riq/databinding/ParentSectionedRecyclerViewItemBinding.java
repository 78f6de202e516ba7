/*
 * Exposes the category name text and the nested RecyclerView of a
 * parent_sectioned_recycler_view_item row as final fields, which the concrete subclass fills
 * through the protected constructor. Every inflate and bind overload ends in a ViewDataBinding
 * call with R.layout.parent_sectioned_recycler_view_item. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). The inflate forms without a parent pass null and false,
 * so they never attach.
 */
package com.zoho.riq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.riq.R;

/**
 * Holds direct references to the views of parent_sectioned_recycler_view_item, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class ParentSectionedRecyclerViewItemBinding extends ViewDataBinding {
  /**
   * Filled from slot 1 (category_name_tv) of the bindings array.
   */
  @NonNull
  public final TextView categoryNameTv;

  /**
   * Filled from slot 2 (child_sectioned_recycler_view).
   */
  @NonNull
  public final RecyclerView childSectionedRecyclerView;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected ParentSectionedRecyclerViewItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView categoryNameTv, RecyclerView childSectionedRecyclerView) {
    // Passes the root view and the observed-field count up before the view fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryNameTv = categoryNameTv;
    this.childSectionedRecyclerView = childSectionedRecyclerView;
  }

  @NonNull
  public static ParentSectionedRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the component overload, so each path names the layout id in one place.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ParentSectionedRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params for the inflated view even when attachToRoot is false. The view
    // is added to root only when attachToRoot is true.
    return ViewDataBinding.<ParentSectionedRecyclerViewItemBinding>inflateInternal(inflater, R.layout.parent_sectioned_recycler_view_item, root, attachToRoot, component);
  }

  @NonNull
  public static ParentSectionedRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ParentSectionedRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the layout_ attributes on the XML root are not applied, and the caller
    // must attach the view itself.
    return ViewDataBinding.<ParentSectionedRecyclerViewItemBinding>inflateInternal(inflater, R.layout.parent_sectioned_recycler_view_item, null, false, component);
  }

  public static ParentSectionedRecyclerViewItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ParentSectionedRecyclerViewItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Works on a view already inflated from this layout. The cast narrows the base result to this
    // type.
    return (ParentSectionedRecyclerViewItemBinding)bind(component, view, R.layout.parent_sectioned_recycler_view_item);
  }
}
