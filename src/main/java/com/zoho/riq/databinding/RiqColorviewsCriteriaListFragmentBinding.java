/*
 * Exposes the views of the riq_colorviews_criteria_list_fragment layout as final fields: the
 * title, close button, select-all row and checkbox, the list and a progress bar. The concrete
 * subclass assigns them once through the protected constructor. Every inflate and bind overload
 * ends in a ViewDataBinding call with R.layout.riq_colorviews_criteria_list_fragment. The
 * overloads without a component substitute DataBindingUtil.getDefaultComponent(). The inflate
 * forms without a parent pass a null root and false, so the view comes back detached.
 */
package com.zoho.riq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.riq.R;

/**
 * Holds direct references to the views of riq_colorviews_criteria_list_fragment, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class RiqColorviewsCriteriaListFragmentBinding extends ViewDataBinding {
  /**
   * Taken from slot 2 (criteria_close_btn).
   */
  @NonNull
  public final ImageView criteriaCloseBtn;

  /**
   * Taken from slot 6 (criteria_fragment_progress_bar).
   */
  @NonNull
  public final ProgressBar criteriaFragmentProgressBar;

  /**
   * Taken from slot 5 (criteria_recycler_view).
   */
  @NonNull
  public final RecyclerView criteriaRecyclerView;

  /**
   * Taken from slot 4 (criteria_select_all_checkbox).
   */
  @NonNull
  public final CheckBox criteriaSelectAllCheckbox;

  /**
   * Taken from slot 3 (criteria_select_all_layout), which contains the checkbox in the layout.
   */
  @NonNull
  public final LinearLayout criteriaSelectAllLayout;

  /**
   * Taken from slot 1 (criteria_title_tv).
   */
  @NonNull
  public final TextView criteriaTitleTv;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected RiqColorviewsCriteriaListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView criteriaCloseBtn, ProgressBar criteriaFragmentProgressBar, RecyclerView criteriaRecyclerView, CheckBox criteriaSelectAllCheckbox, LinearLayout criteriaSelectAllLayout, TextView criteriaTitleTv) {
    // The root and field count reach the base class first, then the view fields are set.
    super(_bindingComponent, _root, _localFieldCount);
    this.criteriaCloseBtn = criteriaCloseBtn;
    this.criteriaFragmentProgressBar = criteriaFragmentProgressBar;
    this.criteriaRecyclerView = criteriaRecyclerView;
    this.criteriaSelectAllCheckbox = criteriaSelectAllCheckbox;
    this.criteriaSelectAllLayout = criteriaSelectAllLayout;
    this.criteriaTitleTv = criteriaTitleTv;
  }

  @NonNull
  public static RiqColorviewsCriteriaListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and otherwise forwards unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RiqColorviewsCriteriaListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root provides layout params for the inflated view. Attaching happens only when attachToRoot
    // is true.
    return ViewDataBinding.<RiqColorviewsCriteriaListFragmentBinding>inflateInternal(inflater, R.layout.riq_colorviews_criteria_list_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static RiqColorviewsCriteriaListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RiqColorviewsCriteriaListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the XML root's layout_ attributes are ignored and the caller attaches the
    // view.
    return ViewDataBinding.<RiqColorviewsCriteriaListFragmentBinding>inflateInternal(inflater, R.layout.riq_colorviews_criteria_list_fragment, null, false, component);
  }

  public static RiqColorviewsCriteriaListFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RiqColorviewsCriteriaListFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // For a view already inflated from this layout. The cast narrows the base result.
    return (RiqColorviewsCriteriaListFragmentBinding)bind(component, view, R.layout.riq_colorviews_criteria_list_fragment);
  }
}
