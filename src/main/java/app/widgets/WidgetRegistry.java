package app.widgets;

import android.graphics.RectF;

import androidx.room.a0_2;
import app.history.LookupResult;
import app.history.PdfFormWidgets;
import app.history.WidgetSnapshot;
import app.pdf.render.AnnotationInfo;
import com.briteto.pdf.PdfCore;

/**
 * Takes snapshots of PDF form widgets and authors them again from a snapshot, for the form-field
 * history that AnnotationEditor keeps in its h1_2 (slot b): a widget removed by an edit comes back
 * on undo, one created by an edit comes back on redo.
 */
public final class WidgetRegistry {
    /** The document's form widgets, which do the work. */
    public final PdfFormWidgets store;
    public final PdfCore core;
    /** The widgets' own lock, so a restore is not interleaved with other form edits. */
    public final Object lock;

    public WidgetRegistry(PdfFormWidgets store, PdfCore core) {
        this.store = store;
        this.core = core;
        this.lock = store.lock;
    }

    /**
     * Takes the widget off the page (undo of its creation, redo of its removal): a snapshot of it
     * as it was, or null when the page has no widget with that id or the engine kept it.
     */
    public WidgetSnapshot findWidget(int pageIndex, int id) {
        synchronized (lock) {
            AnnotationInfo widget = store.getWidget(pageIndex, id);
            return widget == null || !store.hasWidgetFlag(pageIndex, id) ? null : new WidgetSnapshot(widget);
        }
    }

    /**
     * Authors a new field of the snapshot's type, bounds and name; false when the engine refuses
     * it (for example a type it cannot author).
     */
    public boolean canRestore(int pageIndex, WidgetSnapshot snapshot) {
        return store.authorWidget(pageIndex, snapshot.type, new RectF(snapshot.bounds), snapshot.name);
    }

    /** The id of the first widget on the page with that field name, or 0 when there is none. */
    public int findFieldId(int pageIndex, String name) {
        for (LookupResult hit : store.listWidgets(pageIndex)) {
            if (hit.group.name.equals(name)) {
                return store.objectIds.obtain(hit.key);
            }
        }
        return 0;
    }

    /**
     * Puts the snapshot's name, tooltip, value, options and flags on the recreated widget, in the
     * form the properties dialog writes them.
     */
    public boolean applySnapshot(int pageIndex, int id, WidgetSnapshot snapshot) {
        a0_2 properties = new a0_2();
        properties.c = snapshot.name;
        properties.d = snapshot.alternateName;
        properties.e = snapshot.value;
        properties.f = snapshot.options;
        properties.b = snapshot.flags;
        return store.updateWidgetProperties(pageIndex, id, properties);
    }
}
