/*
 * Concrete binding for the crop-image layout. It has no variables or expressions, so it only wires
 * views and runs a dirty-flag cycle. The public constructor collects the views with mapBindings
 * into a four-slot array and passes slots 1 to 3 to the base class. It keeps slot 0 as the root
 * layout. mDirtyFlags, guarded by synchronized(this), records whether a rebind is pending:
 * invalidateAll sets it, executeBindings clears it, and hasPendingBindings reads it.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.isseiaoki.simplecropview.CropImageView;

public class FragmentToolsCropImageBindingImpl extends FragmentToolsCropImageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.crop_image_view, 3);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentToolsCropImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the array size: one slot for the root plus the three ids registered in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentToolsCropImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the base constructor (appbar, cropImageView, toolbar), so the
        // slot indexes read 1, 3, 2 rather than in ascending order.
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[1]
            , (CropImageView) bindings[3]
            , (MaterialToolbar) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag on the root layout before setRootTag links this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so a fresh instance reports pending
        // bindings until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one flag bit is in use, because there are no variables. Setting it to 1
                // replaces the initial all-ones value.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields there is nothing observed, so no field change ever triggers a
        // rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so executing bindings only clears the pending
            // flag. After this, hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }

    /**
     * The initializer runs after the super constructor and before the rest of this class's
     * constructor body. invalidateAll then sets the field to 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
