/*
 * Concrete binding for goto_favourites_item with no variables or expressions, so a rebind only
 * clears a dirty flag. sViewsWithIds gives the three views with ids the indices 1 to 3.
 * mapBindings fills a four-slot array whose slot 0 is the root ConstraintLayout, and the private
 * constructor casts the slots into the parent's fields. mDirtyFlags is read and written under the
 * instance lock. invalidateAll sets bit 0 and requests a rebind, executeBindings clears the flag,
 * and hasPendingBindings reports whether it is non-zero.
 */
package com.zoho.riq.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zoho.riq.R;

public class GotoFavouritesItemBindingImpl extends GotoFavouritesItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.star_img, 1);
        sViewsWithIds.put(R.id.search_text_view, 2);
        sViewsWithIds.put(R.id.goto_fav_place_address_tv, 3);
    }

    public GotoFavouritesItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots, one for the root and one for each indexed view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private GotoFavouritesItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
        // Clears the root layout's tag; setRootTag then links this binding to root for later
        // lookups.
        this.searchItemsLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
     * Accepts any variableId and ignores the value.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist (count 0), so no change ever triggers a rebind.
        return false;
    }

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
