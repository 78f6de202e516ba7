/*
 * Gives typed access to six views of the custom_default_toast_layout layout: an icon, its card
 * background, an inner LinearLayout, two text views and a plain view. The static inflate and bind
 * methods hand the layout id to the data-binding runtime, which creates the concrete subclass and
 * passes the views up through the protected constructor. Each overload without a component
 * argument uses DataBindingUtil.getDefaultComponent() and forwards to its deprecated twin, so all
 * paths end in inflateInternal or the inherited bind.
 */
package com.zoho.riq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.R;

/**
 * Holds direct references to the views of custom_default_toast_layout, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class CustomDefaultToastLayoutBinding extends ViewDataBinding {
  /**
   * Filled from slot 4 of the bindings array, the view with id toast_icon.
   */
  @NonNull
  public final ImageView toastIcon;

  @NonNull
  public final CardView toastIconBackground;

  /**
   * An inner layout filled from slot 2; it is not the root, which the subclass keeps separately in
   * slot 0.
   */
  @NonNull
  public final LinearLayout toastLayout;

  @NonNull
  public final TextView toastMessage;

  /**
   * Typed as a plain View and filled from slot 1, the first id mapped.
   */
  @NonNull
  public final View toastTheme;

  @NonNull
  public final TextView toastTitle;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected CustomDefaultToastLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView toastIcon, CardView toastIconBackground, LinearLayout toastLayout, TextView toastMessage, View toastTheme, TextView toastTitle) {
    // The base class is set up first. The parameters follow field-name order, so the subclass
    // reorders its slots to fit.
    super(_bindingComponent, _root, _localFieldCount);
    this.toastIcon = toastIcon;
    this.toastIconBackground = toastIconBackground;
    this.toastLayout = toastLayout;
    this.toastMessage = toastMessage;
    this.toastTheme = toastTheme;
    this.toastTitle = toastTitle;
  }

  @NonNull
  public static CustomDefaultToastLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters to the inflated top view; with
    // true, the view is also added to root. The binding returned is for the inflated layout in
    // both cases.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomDefaultToastLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CustomDefaultToastLayoutBinding>inflateInternal(inflater, R.layout.custom_default_toast_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CustomDefaultToastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the top view is attached nowhere and its layout attributes get no
    // parent layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomDefaultToastLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CustomDefaultToastLayoutBinding>inflateInternal(inflater, R.layout.custom_default_toast_layout, null, false, component);
  }

  /**
   * Only the top view of an inflated custom_default_toast_layout layout qualifies; a view that
   * already carries a binding gets that binding back.
   */
  public static CustomDefaultToastLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomDefaultToastLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is sound because the runtime selects the binding class from this layout id.
    return (CustomDefaultToastLayoutBinding)bind(component, view, R.layout.custom_default_toast_layout);
  }
}
