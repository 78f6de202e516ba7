/*
 * Exposes the views of the goto_favourites_item layout as typed, final fields and offers static
 * factories to get a binding. A binding comes either by inflating the layout or by wrapping a view
 * that is already inflated. Each overload without a component argument passes
 * DataBindingUtil.getDefaultComponent() to its deprecated twin. That twin calls
 * ViewDataBinding.inflateInternal, or bind, with R.layout.goto_favourites_item. Subclasses such as
 * GotoFavouritesItemBindingImpl locate the views and hand them to the protected constructor.
 */
package com.zoho.riq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.R;

public abstract class GotoFavouritesItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView gotoFavPlaceAddressTv;

  @NonNull
  public final ConstraintLayout searchItemsLayout;

  @NonNull
  public final TextView searchTextView;

  @NonNull
  public final ImageView starImg;

  /**
   * _localFieldCount is the number of observed fields tracked by ViewDataBinding. Each view
   * reference is stored once and never changes.
   */
  protected GotoFavouritesItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView gotoFavPlaceAddressTv, ConstraintLayout searchItemsLayout, TextView searchTextView,
      ImageView starImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gotoFavPlaceAddressTv = gotoFavPlaceAddressTv;
    this.searchItemsLayout = searchItemsLayout;
    this.searchTextView = searchTextView;
    this.starImg = starImg;
  }

  /**
   * root supplies layout params; with attachToRoot true the inflated view is also added to root.
   */
  @NonNull
  public static GotoFavouritesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GotoFavouritesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GotoFavouritesItemBinding>inflateInternal(inflater, R.layout.goto_favourites_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add the root view somewhere
   * itself.
   */
  @NonNull
  public static GotoFavouritesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GotoFavouritesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<GotoFavouritesItemBinding>inflateInternal(inflater, R.layout.goto_favourites_item, null, false, component);
  }

  /**
   * view must be the root of an inflated goto_favourites_item layout. The cast below assumes bind
   * produced a binding of this type.
   */
  public static GotoFavouritesItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GotoFavouritesItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (GotoFavouritesItemBinding)bind(component, view, R.layout.goto_favourites_item);
  }
}
