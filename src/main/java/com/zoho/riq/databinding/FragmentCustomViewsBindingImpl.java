/*
 * Builds the binding for the custom views fragment layout. The public constructor has mapBindings
 * fill a ten-slot array from the inflated root. The private constructor casts each slot to its
 * widget type and passes the views up to the abstract parent's fields. The layout has no variables
 * or observed fields, so the only state is mDirtyFlags: invalidateAll sets it to 0x1,
 * hasPendingBindings tests it and executeBindings resets it to 0.
 */
package com.zoho.riq.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.R;

/**
 * Concrete binding for fragment_custom_views. The layout declares no variables, so binding only
 * clears the dirty flag.
 */
public class FragmentCustomViewsBindingImpl extends FragmentCustomViewsBinding {

    /**
     * With no included layouts, mapBindings creates no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each view id maps to its slot in the bindings array. Slot 0 is the root layout.
        sViewsWithIds.put(R.id.title_tv, 1);
        sViewsWithIds.put(R.id.search_view_layout, 2);
        sViewsWithIds.put(R.id.search_view, 3);
        sViewsWithIds.put(R.id.category_tab_layout, 4);
        sViewsWithIds.put(R.id.tab_view_pager_separator, 5);
        sViewsWithIds.put(R.id.category_view_pager, 6);
        sViewsWithIds.put(R.id.pagination_progress_bar, 7);
        sViewsWithIds.put(R.id.no_views_layout, 8);
        sViewsWithIds.put(R.id.no_views_tv, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentCustomViewsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots come from the nine ids in sViewsWithIds plus slot 0 for the root LinearLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentCustomViewsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the parent's parameter order, not slot order. For example, slot 4
        // (category_tab_layout) goes first and slot 1 (title_tv) goes last. The 0 tells the parent
        // that no fields are observed.
        super(bindingComponent, root, 0
            , (com.google.android.material.tabs.TabLayout) bindings[4]
            , (androidx.viewpager2.widget.ViewPager2) bindings[6]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ProgressBar) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // mapBindings has already placed the root in slot 0, so its plain tag is cleared before
        // setRootTag attaches this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues one first binding pass, so hasPendingBindings reports true until executeBindings
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Writes are made under this binding's lock, so hasPendingBindings sees the value from
        // whichever thread set it last.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores every id and value and reports true without storing anything.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There is nothing to write to views. Clearing the flag is what makes hasPendingBindings
     * return false afterwards.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
