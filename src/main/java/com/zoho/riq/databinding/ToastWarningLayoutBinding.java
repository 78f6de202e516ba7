/*
 * Gives typed access to the single text view of the warning toast layout. Each inflate overload
 * reaches ViewDataBinding.inflateInternal with R.layout.toast_warning_layout, and each bind
 * overload wraps a view already inflated from that layout. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated variants. ToastWarningLayoutBindingImpl
 * finds the view and runs the binding cycle.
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

import com.zoho.riq.R;

/**
 * Holds direct references to the views of toast_warning_layout, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class ToastWarningLayoutBinding extends ViewDataBinding {
  /**
   * ToastWarningLayoutBindingImpl fills this from slot 1 of its mapped views.
   */
  @NonNull
  public final TextView toastTextview;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected ToastWarningLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView toastTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toastTextview = toastTextview;
  }

  @NonNull
  public static ToastWarningLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * If attachToRoot is true, the layout is added to root. If it is false, root only supplies
   * layout params.
   */
  @NonNull
  @Deprecated
  public static ToastWarningLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ToastWarningLayoutBinding>inflateInternal(inflater, R.layout.toast_warning_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ToastWarningLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ToastWarningLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root view gets no layout params from LayoutInflater, so the caller must
    // supply them when adding it.
    return ViewDataBinding.<ToastWarningLayoutBinding>inflateInternal(inflater, R.layout.toast_warning_layout, null, false, component);
  }

  public static ToastWarningLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ToastWarningLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup uses this layout's id, which is what makes the cast hold.
    return (ToastWarningLayoutBinding)bind(component, view, R.layout.toast_warning_layout);
  }
}
