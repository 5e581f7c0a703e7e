// Stand-in for the AndroidX data binding runtime (androidx.databinding:databinding-runtime), which no
// registry serves: the part the generated binding classes and their callers use.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Maps a layout id (and its root tag) to the binding class generated for it.
 *
 * <p>The app module's mapper (com.synedor.documentreader.wordoffice.DataBinderMapperImpl) was
 * written against the shrunk runtime, where the lookups are named a (collectDependencies),
 * b (getDataBinder for one view, the unused component dropped), c (the View[] form) and
 * d (getLayoutId). Both sets of names stand here: each full-named method asks its shrunk twin,
 * so a mapper may override either set.
 */
public abstract class DataBinderMapper {
    /** The binding for {@code view} inflated from {@code layoutId}, or null if this mapper does not know it. */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return b(layoutId, view);
    }

    /** The binding for a merge layout's root views, or null if this mapper does not know it. */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return c(views, layoutId);
    }

    /** The layout id for a root tag such as "layout/activity_app_0", or 0. */
    public int getLayoutId(String tag) {
        return d(tag);
    }

    /** The name of a BR id; the shrunk mappers keep no names, so null there. */
    public String convertBrIdToString(int id) {
        return null;
    }

    /** Mappers of other modules this one relies on. */
    public List<DataBinderMapper> collectDependencies() {
        return a();
    }

    /** Shrunk name of {@link #collectDependencies()}: no dependencies unless overridden. */
    public List<DataBinderMapper> a() {
        return Collections.emptyList();
    }

    /** Shrunk name of {@link #getDataBinder(DataBindingComponent, View, int)}: knows no layout unless overridden. */
    public ViewDataBinding b(int layoutId, View view) {
        return null;
    }

    /** Shrunk name of {@link #getDataBinder(DataBindingComponent, View[], int)}: knows no layout unless overridden. */
    public ViewDataBinding c(View[] views, int layoutId) {
        return null;
    }

    /** Shrunk name of {@link #getLayoutId(String)}: knows no tag unless overridden. */
    public int d(String tag) {
        return 0;
    }
}
