/*
 * Builds the binding for custom_views_view_pager_item by mapping the inflated tree once into a
 * four-slot array using the ids in sViewsWithIds. Unlike the other layouts here, its root in slot
 * 0 is a FrameLayout. mDirtyFlags, guarded by the binding's own lock, is set by invalidateAll,
 * read by hasPendingBindings and cleared by executeBindings.
 */
package com.zoho.riq.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.R;

/**
 * Concrete binding for custom_views_view_pager_item. The layout declares no variables, so binding only
 * clears the dirty flag.
 */
public class CustomViewsViewPagerItemBindingImpl extends CustomViewsViewPagerItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each view id maps to its slot in the bindings array. Slot 0 is the root layout.
        sViewsWithIds.put(R.id.category_recycler_view, 1);
        sViewsWithIds.put(R.id.no_filter_layout, 2);
        sViewsWithIds.put(R.id.no_filter_tv, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public CustomViewsViewPagerItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the FrameLayout root at 0 plus three ids at 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CustomViewsViewPagerItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The ids were mapped in the same order as the fields' names, so slots 1, 2 and 3 are
        // passed in sequence.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag after mapping; setRootTag then records this binding on the root so
        // a later bind finds it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Drops the flag from all ones to 0x1 and schedules a rebind, so pending work is reported
        // until the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR; with only flag 0 the result matches.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
            // There are no variables, so any id is accepted, the value is dropped and true comes
            // back.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Afterwards hasPendingBindings returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
