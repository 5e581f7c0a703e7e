/*
 * Abstract data-binding class for R.layout.fragment_tools_crop_image that exposes its app bar,
 * crop view and toolbar as final fields. The static inflate and bind methods hand the work to
 * ViewDataBinding together with a binding component. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). The library creates the concrete subclass instance, and
 * that subclass fills in these fields through the constructor.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.isseiaoki.simplecropview.CropImageView;

public abstract class FragmentToolsCropImageBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final CropImageView cropImageView;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * _localFieldCount tells the base class how many observable fields this binding tracks. The
     * subclass passes zero.
     */
    public FragmentToolsCropImageBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appbar, CropImageView cropImageView, MaterialToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appbar = appbar;
        this.cropImageView = cropImageView;
        this.toolbar = toolbar;
    }

    @NonNull
    public static FragmentToolsCropImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component, so the result is the same as calling the four-argument
        // overload with DataBindingUtil.getDefaultComponent().
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentToolsCropImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Unlike the plain view-binding classes, attachToRoot is passed straight to the library,
        // which handles attaching to root.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_tools_crop_image, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentToolsCropImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentToolsCropImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the layout is inflated unattached and without layout params from
        // a parent.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_tools_crop_image, null, false, component);
    }

    public static FragmentToolsCropImageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentToolsCropImageBinding bind(@NonNull View view, @Nullable Object component) {
        // The library looks up the binding for this layout on the given view, and the cast relies
        // on that view coming from R.layout.fragment_tools_crop_image.
        return (FragmentToolsCropImageBinding) ViewDataBinding.bind(component, view, R.layout.fragment_tools_crop_image);
    }
}
