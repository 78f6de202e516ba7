/*
 * Gives typed access to three named views of the activity_checkin_map_preview_dialog layout: two
 * text views and a frame layout. The static inflate and bind methods pass the layout id to the
 * data-binding runtime, which builds the concrete subclass and hands the views up through the
 * protected constructor. Each overload without a component argument fetches
 * DataBindingUtil.getDefaultComponent() and forwards to its deprecated twin, so every path ends in
 * inflateInternal or the inherited bind.
 */
package com.zoho.riq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.R;

/**
 * Holds direct references to the views of activity_checkin_map_preview_dialog, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class ActivityCheckinMapPreviewDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView checkinPreviewDescTv;

  @NonNull
  public final TextView checkinPreviewTitleTv;

  @NonNull
  public final FrameLayout mapFrame;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected ActivityCheckinMapPreviewDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView checkinPreviewDescTv, TextView checkinPreviewTitleTv, FrameLayout mapFrame) {
    // The base class is set up before any view field is assigned. The parameters come in
    // field-name order, not in bindings-array slot order, so the subclass must reorder its slots
    // to match.
    super(_bindingComponent, _root, _localFieldCount);
    this.checkinPreviewDescTv = checkinPreviewDescTv;
    this.checkinPreviewTitleTv = checkinPreviewTitleTv;
    this.mapFrame = mapFrame;
  }

  @NonNull
  public static ActivityCheckinMapPreviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters for the layout's top view. Either way the returned binding refers to the
    // inflated layout, not to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCheckinMapPreviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCheckinMapPreviewDialogBinding>inflateInternal(inflater, R.layout.activity_checkin_map_preview_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCheckinMapPreviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the top view is not attached anywhere and its layout attributes have
    // no parent to build layout parameters from.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCheckinMapPreviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCheckinMapPreviewDialogBinding>inflateInternal(inflater, R.layout.activity_checkin_map_preview_dialog, null, false, component);
  }

  /**
   * The view must be the top view of an inflated activity_checkin_map_preview_dialog layout; if a
   * binding is already recorded on it, the runtime returns that binding instead of building a new
   * one.
   */
  public static ActivityCheckinMapPreviewDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCheckinMapPreviewDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the runtime chooses the binding class from the layout id passed here.
    return (ActivityCheckinMapPreviewDialogBinding)bind(component, view, R.layout.activity_checkin_map_preview_dialog);
  }
}
