/*
 * Builds the binding for riq_custom_views_search_fragment. mapBindings fills seven slots from the
 * root, and the private constructor casts slots 1 to 6 into the parent's fields and keeps slot 0
 * as the root LinearLayout. No variables are bound, so the binding lifecycle reduces to one dirty
 * flag: invalidateAll sets it to 0x1, hasPendingBindings tests it and executeBindings clears it.
 */
package com.zoho.riq.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.R;

/**
 * Concrete binding for riq_custom_views_search_fragment. The layout declares no variables, so binding only
 * clears the dirty flag.
 */
public class RiqCustomViewsSearchFragmentBindingImpl extends RiqCustomViewsSearchFragmentBinding {

    /**
     * No included layouts, so no child bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each view id maps to its slot in the bindings array. Slot 0 is the root layout.
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.title_tv, 2);
        sViewsWithIds.put(R.id.views_search_view, 3);
        sViewsWithIds.put(R.id.views_search_progress_bar, 4);
        sViewsWithIds.put(R.id.parent_sectioned_recycler_view, 5);
        sViewsWithIds.put(R.id.no_records_tv, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public RiqCustomViewsSearchFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: six ids in sViewsWithIds plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private RiqCustomViewsSearchFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the parent's parameters. For example, slot 6 (no_records_tv)
        // is the second argument and slot 3 (views_search_view) is the last.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ProgressBar) bindings[4]
            , (androidx.appcompat.widget.SearchView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Once the root is in slot 0, its plain tag is cleared so setRootTag can attach this
        // binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Flag writes are made under this binding's lock, matching the read in hasPendingBindings.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
            // Reports true for any id and value and stores nothing.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields means no rebind is ever requested from here.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound to views. Clearing the flag marks the pass done.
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
