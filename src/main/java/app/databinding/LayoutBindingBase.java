package app.databinding;

import android.view.View;

import z0.c_2;

/**
 * Base binding that passes its second argument through to the base unchanged. The callers shown
 * pass null.
 */
public abstract class LayoutBindingBase extends c_2 {

    public LayoutBindingBase(View adContainer, Object loaderFactory) {
        super(adContainer, loaderFactory);
    }
}
