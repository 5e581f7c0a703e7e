// Stand-in for the AndroidX data binding runtime (androidx.databinding:databinding-runtime), which no
// registry serves: the part the generated binding classes and their callers use.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Maps a layout id (and its root tag) to the binding class generated for it.
 */
public abstract class DataBinderMapper {
    /** The binding for {@code view} inflated from {@code layoutId}, or null if this mapper does not know it. */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    /** The binding for a merge layout's root views, or null if this mapper does not know it. */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /** The layout id for a root tag such as "layout/activity_app_0", or 0. */
    public int getLayoutId(String tag) {
        return 0;
    }

    /** The name of a BR id; the shrunk mappers keep no names, so null there. */
    public String convertBrIdToString(int id) {
        return null;
    }

    /** Mappers of other modules this one relies on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
