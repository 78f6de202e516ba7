/*
 * Exposes the seven views of a riq_colorview_criteria_item row (checkbox, user image, three
 * criteria texts, count text and the row layout itself) as final fields that the subclass assigns
 * once. All inflate and bind overloads lead to ViewDataBinding with
 * R.layout.riq_colorview_criteria_item. The overloads that take no component use
 * DataBindingUtil.getDefaultComponent(). The forms without a parent inflate detached, with a null
 * root and false.
 */
package com.zoho.riq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.R;

/**
 * Holds direct references to the views of riq_colorview_criteria_item, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class RiqColorviewCriteriaItemBinding extends ViewDataBinding {
  /**
   * Taken from slot 1 (criteria_checkbox).
   */
  @NonNull
  public final CheckBox criteriaCheckbox;

  /**
   * Taken from slot 6 (criteria_colorview_count_tv).
   */
  @NonNull
  public final TextView criteriaColorviewCountTv;

  /**
   * Slot 0, the root of the layout. The subclass uses this field to clear the root's tag and keeps
   * no separate root field.
   */
  @NonNull
  public final LinearLayout criteriaLayout;

  /**
   * Taken from slot 3 (criteria_prefix_tv).
   */
  @NonNull
  public final TextView criteriaPrefixTv;

  /**
   * Taken from slot 5 (criteria_suffix_tv).
   */
  @NonNull
  public final TextView criteriaSuffixTv;

  /**
   * Taken from slot 4 (criteria_tv).
   */
  @NonNull
  public final TextView criteriaTv;

  /**
   * Taken from slot 2 (user_image_iv).
   */
  @NonNull
  public final ImageView userImageIv;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected RiqColorviewCriteriaItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox criteriaCheckbox, TextView criteriaColorviewCountTv, LinearLayout criteriaLayout, TextView criteriaPrefixTv, TextView criteriaSuffixTv, TextView criteriaTv, ImageView userImageIv) {
    // The base class gets the root and field count before any view field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.criteriaCheckbox = criteriaCheckbox;
    this.criteriaColorviewCountTv = criteriaColorviewCountTv;
    this.criteriaLayout = criteriaLayout;
    this.criteriaPrefixTv = criteriaPrefixTv;
    this.criteriaSuffixTv = criteriaSuffixTv;
    this.criteriaTv = criteriaTv;
    this.userImageIv = userImageIv;
  }

  @NonNull
  public static RiqColorviewCriteriaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component and otherwise forwards unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RiqColorviewCriteriaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root lends its layout params to the new view. The view is added to root only if attachToRoot
    // is true.
    return ViewDataBinding.<RiqColorviewCriteriaItemBinding>inflateInternal(inflater, R.layout.riq_colorview_criteria_item, root, attachToRoot, component);
  }

  @NonNull
  public static RiqColorviewCriteriaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RiqColorviewCriteriaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the XML root's layout_ attributes are dropped and nothing is
    // attached.
    return ViewDataBinding.<RiqColorviewCriteriaItemBinding>inflateInternal(inflater, R.layout.riq_colorview_criteria_item, null, false, component);
  }

  public static RiqColorviewCriteriaItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RiqColorviewCriteriaItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view already inflated from this layout and narrows the base result to this type.
    return (RiqColorviewCriteriaItemBinding)bind(component, view, R.layout.riq_colorview_criteria_item);
  }
}
