/*
 * Builds the binding for riq_colorviews_criteria_list_fragment. The public constructor lets
 * mapBindings fill seven slots from the root, and the private one casts slots 1 to 6 into the
 * parent's view fields and keeps slot 0 as the root LinearLayout. Since the layout declares no
 * variables, the three overrides invalidateAll, hasPendingBindings and executeBindings only set,
 * test and clear one dirty flag.
 */
package com.zoho.riq.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.R;

/**
 * Concrete binding for riq_colorviews_criteria_list_fragment. The layout declares no variables, so binding only
 * clears the dirty flag.
 */
public class RiqColorviewsCriteriaListFragmentBindingImpl extends RiqColorviewsCriteriaListFragmentBinding {

    /**
     * No included layouts, so no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each view id maps to its slot in the bindings array. Slot 0 is the root layout.
        sViewsWithIds.put(R.id.criteria_title_tv, 1);
        sViewsWithIds.put(R.id.criteria_close_btn, 2);
        sViewsWithIds.put(R.id.criteria_select_all_layout, 3);
        sViewsWithIds.put(R.id.criteria_select_all_checkbox, 4);
        sViewsWithIds.put(R.id.criteria_recycler_view, 5);
        sViewsWithIds.put(R.id.criteria_fragment_progress_bar, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public RiqColorviewsCriteriaListFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: six ids plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private RiqColorviewsCriteriaListFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the parent's order. For example, slot 2 (criteria_close_btn) goes
        // first and slot 1 (criteria_title_tv) goes last. The 0 means there are no observed
        // fields.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ProgressBar) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag once it sits in slot 0, so setRootTag can then record this
        // binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves one binding pass pending after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps the flag coherent with hasPendingBindings.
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
            // Takes any id and value and reports true without keeping anything.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag, which ends the pending state reported by hasPendingBindings.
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
