package com.zalratec.office.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding that DataBinderMapperImpl makes for shimer_layout_recycler_native. No code reads a view of this layout
 * and the layout declares no variables, so the binding holds only the root (bindings slot 0, tagged
 * "layout/shimer_layout_recycler_native_0") and has nothing to evaluate.
 */
public class ShimerLayoutRecyclerNativeBindingImpl extends ViewDataBinding {

    public ShimerLayoutRecyclerNativeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Clears the layout's tag as the generated bindings do, then records this binding on the root
        // so DataBindingUtil.getBinding finds it.
        root.setTag(null);
        setRootTag(root);
    }

    /** Nothing is bound, so there is never anything to rebind. */
    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
