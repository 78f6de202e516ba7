/*
 * Exposes the views of the goto_recents_item layout as typed, final fields and offers static
 * factories that inflate the layout or bind an existing view. Each overload without a component
 * argument passes DataBindingUtil.getDefaultComponent() to its deprecated twin. That twin calls
 * ViewDataBinding.inflateInternal, or bind, with R.layout.goto_recents_item. Subclasses such as
 * GotoRecentsItemBindingImpl find the three views and pass them to the protected constructor.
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

public abstract class GotoRecentsItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView historyImg;

  @NonNull
  public final ConstraintLayout searchItemsLayout;

  @NonNull
  public final TextView searchTextView;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observed fields. The view references
   * are set once here.
   */
  protected GotoRecentsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView historyImg, ConstraintLayout searchItemsLayout, TextView searchTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.historyImg = historyImg;
    this.searchItemsLayout = searchItemsLayout;
    this.searchTextView = searchTextView;
  }

  /**
   * root supplies layout params, and attachToRoot decides whether the new view is added to root.
   */
  @NonNull
  public static GotoRecentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GotoRecentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GotoRecentsItemBinding>inflateInternal(inflater, R.layout.goto_recents_item, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, leaving the caller to attach the returned root view.
   */
  @NonNull
  public static GotoRecentsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GotoRecentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<GotoRecentsItemBinding>inflateInternal(inflater, R.layout.goto_recents_item, null, false, component);
  }

  /**
   * view must be the root of an inflated goto_recents_item layout for the cast below to hold.
   */
  public static GotoRecentsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GotoRecentsItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (GotoRecentsItemBinding)bind(component, view, R.layout.goto_recents_item);
  }
}
