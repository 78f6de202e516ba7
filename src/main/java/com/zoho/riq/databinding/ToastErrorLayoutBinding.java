/*
 * Exposes the single text view of toast_error_layout as a final field set once by the subclass.
 * Every inflate and bind overload passes R.layout.toast_error_layout to ViewDataBinding. The
 * overloads without a component use DataBindingUtil.getDefaultComponent(), and the forms without a
 * parent inflate with a null root and false.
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
 * Holds direct references to the views of toast_error_layout, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class ToastErrorLayoutBinding extends ViewDataBinding {
  /**
   * Taken from slot 1 (toast_textview).
   */
  @NonNull
  public final TextView toastTextview;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected ToastErrorLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView toastTextview) {
    // The root and field count go to the base class before the field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.toastTextview = toastTextview;
  }

  @NonNull
  public static ToastErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ToastErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params for the inflated view. It is attached only when attachToRoot is
    // true.
    return ViewDataBinding.<ToastErrorLayoutBinding>inflateInternal(inflater, R.layout.toast_error_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ToastErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ToastErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the XML root's layout_ attributes are not applied and the view is
    // returned detached.
    return ViewDataBinding.<ToastErrorLayoutBinding>inflateInternal(inflater, R.layout.toast_error_layout, null, false, component);
  }

  public static ToastErrorLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ToastErrorLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from this layout. The cast narrows the base result.
    return (ToastErrorLayoutBinding)bind(component, view, R.layout.toast_error_layout);
  }
}
