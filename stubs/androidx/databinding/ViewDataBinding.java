// Stand-in for the AndroidX data binding runtime (androidx.databinding:databinding-runtime), which no
// registry serves: the part the generated binding classes and their callers use.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

/**
 * Base of generated bindings: holds the root, finds the layout's views (mapBindings) and runs
 * pending bindings on the main thread after a change.
 */
public abstract class ViewDataBinding implements ViewBinding {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The key the binding is stored under on its root view (the real runtime's tag id). */
    private static final int BINDING_TAG = 0x7f0a_ffff;

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;
    private boolean mPendingRebind;
    private final Runnable mRebindRunnable = () -> {
        synchronized (this) {
            mPendingRebind = false;
        }
        executePendingBindings();
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = (DataBindingComponent) bindingComponent;
        mRoot = root;
    }

    /** The form the app's shrunk bindings (app.databinding) call: root first, no observed fields. */
    protected ViewDataBinding(View root, Object bindingComponent) {
        this(bindingComponent, root, 0);
    }

    @Override
    public View getRoot() {
        return mRoot;
    }

    /** Marks every expression dirty; here, schedules a rebind so the bindings run again. */
    public void invalidateAll() {
        requestRebind();
    }

    /** Whether any expression is dirty: a binding that tracks no flags has none pending. */
    public boolean hasPendingBindings() {
        return false;
    }

    /** Sets a layout variable; a binding without variables has none to set, so false. */
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /** An observed field changed; a binding that observes none never needs a rebind, so false. */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /** Evaluates the layout's expressions: a binding without expressions has nothing to evaluate. */
    protected void executeBindings() {
    }

    /** Runs the bindings now if any are pending. */
    public void executePendingBindings() {
        if (hasPendingBindings()) executeBindings();
    }

    /**
     * Schedules the pending bindings to run once on the main thread. Public, as in the app's
     * shrunk runtime: its DataBinderMapperImpl calls it from outside the binding.
     */
    public void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) return;
            mPendingRebind = true;
        }
        MAIN.post(mRebindRunnable);
    }

    /**
     * Records this binding on its root, so {@link DataBindingUtil#getBinding} finds it. Public for
     * the same reason as requestRebind.
     */
    public void setRootTag(View view) {
        view.setTag(BINDING_TAG, this);
    }

    protected void setRootTag(View[] views) {
        for (View view : views) setRootTag(view);
    }

    static ViewDataBinding getBinding(View view) {
        if (view == null) return null;
        Object binding = view.getTag(BINDING_TAG);
        return binding instanceof ViewDataBinding ? (ViewDataBinding) binding : null;
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /**
     * Collects the layout's views into an array: slot N takes the view tagged "binding_N" (the
     * root is tagged "layout/NAME_0"), or the view whose id viewsWithIds maps to N; an included
     * layout listed in includes is bound and its binding stored in its slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    /** mapBindings without a component or included layouts, as the app's shrunk bindings call it. */
    public static Object[] mapBindings(View root, int numBindings, SparseIntArray viewsWithIds) {
        return mapBindings(null, root, numBindings, null, viewsWithIds);
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View[] roots, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        for (View root : roots) mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent component, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null && !isRoot) return;
        Object tagObject = view.getTag();
        String tag = tagObject instanceof String ? (String) tagObject : null;
        boolean found = false;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            int index = trailingIndex(tag);
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
                found = true;
            }
        } else if (tag != null && tag.startsWith("binding_")) {
            int index = trailingIndex(tag);
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
                found = true;
            }
        }
        if (!found && viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) bindings[index] = view;
        }
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        int parentIndex = tag != null && (isRoot || tag.startsWith("binding_")) ? trailingIndex(tag) : -1;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (includes != null && parentIndex >= 0 && bindInclude(component, child, bindings, includes, parentIndex)) {
                continue;
            }
            mapBindings(component, child, bindings, includes, viewsWithIds, false);
        }
    }

    /** Binds a child whose tag names a layout included under this parent; true when it did. */
    private static boolean bindInclude(DataBindingComponent component, View child, Object[] bindings,
            IncludedLayouts includes, int parentIndex) {
        Object tagObject = child.getTag();
        if (!(tagObject instanceof String) || !((String) tagObject).startsWith("layout")) return false;
        String tag = (String) tagObject;
        String name = tag.substring(0, tag.lastIndexOf('_') < 0 ? tag.length() : tag.lastIndexOf('_'));
        String[] layouts = includes.layouts[parentIndex];
        if (layouts == null) return false;
        for (int k = 0; k < layouts.length; k++) {
            if (("layout/" + layouts[k]).equals(name)) {
                int index = includes.indexes[parentIndex][k];
                if (bindings[index] == null) {
                    bindings[index] = DataBindingUtil.bind(component, child, includes.layoutIds[parentIndex][k]);
                }
                return true;
            }
        }
        return false;
    }

    /** The number after the last underscore, e.g. 3 for "binding_3"; -1 if there is none. */
    private static int trailingIndex(String tag) {
        int underscore = tag.lastIndexOf('_');
        if (underscore < 0) return -1;
        try {
            return Integer.parseInt(tag.substring(underscore + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The layouts a binding includes, per parent slot: their names, slots and layout ids. */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
