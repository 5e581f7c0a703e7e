/*
 * Base binding that gives the library its first argument as the root view and its second as the
 * binding component.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutBindingBase extends ViewDataBinding {

    public LayoutBindingBase(View adContainer, Object loaderFactory) {
        super(loaderFactory, adContainer, 0);
    }
}
