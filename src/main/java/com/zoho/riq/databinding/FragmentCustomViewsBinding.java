/*
 * Gives typed access to nine views of the fragment_custom_views layout, among them a TabLayout, a
 * ViewPager2, a ProgressBar, two LinearLayouts, three text views and a plain view. The static
 * inflate and bind methods pass the layout id to the data-binding runtime, which creates the
 * concrete subclass and hands the views up through the protected constructor. Each overload
 * without a component argument fetches DataBindingUtil.getDefaultComponent() and forwards to its
 * deprecated twin, so all paths end in inflateInternal or the inherited bind.
 */
package com.zoho.riq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.zoho.riq.R;

/**
 * Holds direct references to the views of fragment_custom_views, so callers need no findViewById.
 * All fields are set once in the constructor.
 */
public abstract class FragmentCustomViewsBinding extends ViewDataBinding {
  /**
   * Declared as a TabLayout from the Material Components library, not a framework widget.
   */
  @NonNull
  public final TabLayout categoryTabLayout;

  /**
   * A ViewPager2 from androidx, which pages through a RecyclerView adapter rather than the older
   * pager adapter.
   */
  @NonNull
  public final ViewPager2 categoryViewPager;

  @NonNull
  public final LinearLayout noViewsLayout;

  @NonNull
  public final TextView noViewsTv;

  @NonNull
  public final ProgressBar paginationProgressBar;

  /**
   * Typed as a TextView, so it offers only text-view methods.
   */
  @NonNull
  public final TextView searchView;

  @NonNull
  public final LinearLayout searchViewLayout;

  @NonNull
  public final View tabViewPagerSeparator;

  @NonNull
  public final TextView titleTv;

  /**
   * _localFieldCount is the number of observed fields. The implementation passes 0 because this
   * layout binds no variables.
   */
  protected FragmentCustomViewsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TabLayout categoryTabLayout, ViewPager2 categoryViewPager, LinearLayout noViewsLayout, TextView noViewsTv, ProgressBar paginationProgressBar, TextView searchView, LinearLayout searchViewLayout, View tabViewPagerSeparator, TextView titleTv) {
    // The base class is set up before the fields. The nine parameters come sorted by field name,
    // from categoryTabLayout to titleTv, and a subclass must pass its views in that order.
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryTabLayout = categoryTabLayout;
    this.categoryViewPager = categoryViewPager;
    this.noViewsLayout = noViewsLayout;
    this.noViewsTv = noViewsTv;
    this.paginationProgressBar = paginationProgressBar;
    this.searchView = searchView;
    this.searchViewLayout = searchViewLayout;
    this.tabViewPagerSeparator = tabViewPagerSeparator;
    this.titleTv = titleTv;
  }

  @NonNull
  public static FragmentCustomViewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters to the inflated top view; with
    // true, the view is also added to root. The returned binding belongs to the inflated layout in
    // both cases.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCustomViewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCustomViewsBinding>inflateInternal(inflater, R.layout.fragment_custom_views, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCustomViewsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the top view is attached nowhere and its layout attributes get no
    // parent layout parameters; the caller must place the view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCustomViewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCustomViewsBinding>inflateInternal(inflater, R.layout.fragment_custom_views, null, false, component);
  }

  /**
   * The view must be the top of an inflated fragment_custom_views layout; if a binding is already
   * recorded on it, the runtime returns that binding rather than building a new one.
   */
  public static FragmentCustomViewsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCustomViewsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is sound because the runtime selects the binding class from this layout id.
    return (FragmentCustomViewsBinding)bind(component, view, R.layout.fragment_custom_views);
  }
}
