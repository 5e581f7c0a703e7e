/*
 * Wraps a PdfCore document to list, describe, create, resize, delete and edit form widgets,
 * translating between engine widget snapshots and the UI's AnnotationInfo with its integer ids.
 * The synchronized entry points hold the shared lock and call findWidget, which runs
 * prepareFormCalc, lists the page's widgets, gives each a text key, and matches the requested id
 * against objectIds by that key. Keys are built from page, type and name, or from the alternate
 * name, so a rename changes them. For that reason updateWidgetProperties captures the page's keys
 * before a rename, and rebindAfterRename then moves ids onto the new keys. Two caches stamped with
 * the engine's annotVersion avoid repeating form-calculation setup and signed-field reads.
 */
package app.history;

import android.graphics.RectF;

import androidx.room.a0_2;

import app.pdf.model.PdfWidgetInfo;
import app.pdf.render.AnnotationInfo;

import com.briteto.pdf.PdfCore;

import ids.Block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import logging.Logger2;

import model.FieldPropertyUpdate;

/**
 * Form widget operations on a {@link PdfCore} document: create, resize, remove,
 * edit properties and values, and keep object ids bound across renames.
 */
public final class PdfFormWidgets {

    /**
     * Engine that every widget read and write goes through; its annotVersion stamps both caches
     * below.
     */
    public final PdfCore core;
    /**
     * Monitor held by the synchronized methods; unsynchronized helpers such as findWidget,
     * listWidgets and rebindAfterRename are reached from inside it here.
     */
    public final Object lock;
    /**
     * Links the widget keys built by listWidgets to the integer ids the UI uses, through obtain,
     * idFor, bind and unbind.
     */
    public final Block objectIds;

    public PdfFormWidgets(PdfCore core, Object lock, Block objectIds) {
        this.core = core;
        this.lock = lock;
        this.objectIds = objectIds;
    }

    /**
     * Page and annotVersion of the last prepareFormCalc run; starting at -1 means a first call for
     * page 0 or above always reaches the engine.
     */
    public int calcPage = -1;
    public long calcStamp = -1L;

    // Counter used to generate new field names.
    public int sequence;

    // Field names this app signed itself.
    public final HashSet<String> knownNames = new HashSet<>();
    // Signed signature fields reported by the engine, re-read when the annotation version changes.
    public HashSet<String> signedFields = null;
    /**
     * Version at which signedFields was last read; describeWidget re-reads when core.annotVersion
     * no longer matches.
     */
    public long signedFieldsStamp = -1L;
    /**
     * Last non-empty value recorded per field name by rememberFieldValue.
     */
    public final HashMap<String, String> fieldValues = new HashMap<>();

    /**
     * Builds the editable properties (name, tooltip, value, options, flags) of a widget.
     * Toggle widgets report "Off" when unchecked and "Yes" when checked without an on-state name.
     */
    public static a0_2 toWidgetProperties(PdfWidgetInfo w) {
        // Toggle widgets report their state rather than the raw value: unchecked gives "Off"
        // whatever the value, and checked with "" or "Off" gives "Yes", so a checked box holding
        // "Off" maps to "Yes" while "On" stays "On".
        String value = w.value;
        if (w.isToggle()) {
            if (!w.checked) {
                value = "Off";
            } else if (value.isEmpty() || "Off".equals(value)) {
                value = "Yes";
            }
        }
        a0_2 properties = new a0_2();
        properties.c = w.name;
        properties.d = w.tooltip;
        properties.e = value;
        properties.f = w.options.toArray(new String[0]);
        properties.b = w.flags;
        return properties;
    }

    public final AnnotationInfo getWidget(int pageIndex, int id) {
        synchronized (this.lock) {
            // Null for id 0 or for an id that matches no widget on the page.
            LookupResult hit = this.findWidget(pageIndex, id);
            return hit == null ? null : this.describeWidget(hit);
        }
    }

    /**
     * Converts one widget snapshot into an AnnotationInfo for the UI.
     */
    public final AnnotationInfo describeWidget(LookupResult hit) {
        PdfWidgetInfo w = hit.group;
        String name = w.name;
        String value = w.value;
        boolean checked = w.isToggle();
        int internalFlags = w.flags;
        // The UI id comes from objectIds for this key; findWidget later finds the widget by
        // comparing idFor on the same key against the requested id.
        int uiId = this.objectIds.obtain(hit.key);
        int uiType = TextLayoutUtils.mapFlagToIndex(w.type);
        RectF bounds = TextLayoutUtils.normalizeRect(w.bounds);
        // For toggle widgets this applies the same Off/Yes normalisation as toWidgetProperties, so
        // both report a toggle's state the same way.
        if (checked) {
            if (!w.checked) {
                value = "Off";
            } else if (value.isEmpty() || "Off".equals(value)) {
                value = "Yes";
            }
        }
        String tooltip = w.tooltip;
        String[] options = w.options.toArray(new String[0]);
        boolean readOnly = w.readOnly;
        boolean multiline = w.type == 6 && (internalFlags & (1 << 12)) != 0;
        boolean password = w.type == 6 && (internalFlags & (1 << 13)) != 0;
        // A signature field counts as signed when this app signed it or the engine
        // lists it among the document's signed fields.
        boolean signed;
        if (TextLayoutUtils.mapFlagToIndex(w.type) != 6) {
            signed = false;
        } else if (this.knownNames.contains(name)) {
            signed = true;
        } else if (!name.isEmpty()) {
            long version = this.core.annotVersion;
            Set<String> seeded = this.signedFields;
            // The cache is rebuilt when it is missing or annotVersion has moved. If the engine
            // fails, the set stays empty but is still stamped, so it is not retried until the
            // version changes. Null or blank names from the engine are dropped.
            if (seeded == null || this.signedFieldsStamp != version) {
                HashSet<String> fresh = new HashSet<>();
                try {
                    for (String field : this.core.signedSignatureFields()) {
                        if (field != null && !field.isEmpty()) {
                            fresh.add(field);
                        }
                    }
                } catch (RuntimeException e) {
                    Logger2.log("ezpdf read signed signature fields failed: " + e.getMessage());
                }
                this.signedFields = fresh;
                this.signedFieldsStamp = version;
                seeded = fresh;
            }
            signed = seeded.contains(name);
        } else {
            signed = false;
        }
        return new AnnotationInfo(uiId, uiType, bounds, value, tooltip, w.name, options,
                readOnly, multiline, password, w.flags, signed);
    }

    public final AnnotationInfo createFormWidget(int pageIndex, int type, RectF bounds) {
        synchronized (this.lock) {
            RectF normalized = TextLayoutUtils.normalizeRect(bounds);
            // Bounds that fail to normalise, or are under 4 units wide or high, are rejected
            // before anything is written.
            if (normalized == null
                    || normalized.width() < 4.0f
                    || normalized.height() < 4.0f) {
                return null;
            }
            String fieldType = null;
            // Only UI types 7, 2, 5, 3 and 4 can be authored; any other type returns null.
            switch (type) {
                case 7 -> fieldType = "Text";
                case 2 -> fieldType = "Check";
                case 5 -> fieldType = "Radio";
                case 3 -> fieldType = "Choice";
                case 4 -> fieldType = "List";
                default -> {
                }
            }
            if (fieldType == null) {
                Logger2.log("ezpdf createFormWidget cannot author field type " + type);
                return null;
            }
            if (!PdfCore.cosAvailable()) {
                Logger2.log("ezpdf createFormWidget needs qpdf, which this build has not linked");
                return null;
            }
            try {
                // After authoring, the page is listed again and the first widget carrying the
                // fresh name is described, which also assigns its UI id; null if none carries it.
                String newName = this.generateFieldName(pageIndex, fieldType);
                if (!this.authorWidget(pageIndex, type, normalized, newName)) {
                    return null;
                }
                for (LookupResult hit : this.listWidgets(pageIndex)) {
                    if (newName.equals(hit.group.name)) {
                        return this.describeWidget(hit);
                    }
                }
            } catch (RuntimeException e) {
                Logger2.log("ezpdf create form widget failed: " + e.getMessage());
            }
            return null;
        }
    }

    public final boolean hasWidgetFlag(int pageIndex, int id) {
        synchronized (this.lock) {
            LookupResult hit = this.findWidget(pageIndex, id);
            if (hit != null) {
                // Deletes the widget found for id: one without an alternate name is removed by its
                // index, others by alternate name. False when no widget has the id.
                return hit.group.alternateName.isEmpty() ? this.core.deleteWidgetAt(pageIndex, hit.group.index) : this.core.deleteAnnot(pageIndex, hit.group.alternateName);
            } else {
                return false;
            }
        }
    }

    public final void prepareFormCalc(int pageIndex) {
        int stamp;
        try {
            stamp = this.core.annotVersion;
        } catch (RuntimeException e) {
            return;
        }
        // Skipped when the same page was already prepared at the same annotVersion; listing page 2
        // twice with no edit in between runs the engine step once.
        if (this.calcPage == pageIndex && this.calcStamp == stamp) {
            return;
        }
        // The cache is updated before the engine call, so a failed prepare is not retried until
        // the page or version changes.
        this.calcPage = pageIndex;
        this.calcStamp = stamp;
        try {
            this.core.prepareFormCalc(pageIndex);
        } catch (RuntimeException e) {
            Logger2.log("ezpdf prepare form calc failed: " + e.getMessage());
        }
    }

    public final ArrayList<LookupResult> listWidgets(int pageIndex) {
        PdfWidgetInfo[] snapshots = this.core.listFormWidgets(pageIndex);
        ArrayList<LookupResult> hits = new ArrayList<>();
        if (snapshots == null) {
            return hits;
        }
        // Counts widgets per page, type and name so duplicates get distinct suffixes, numbered in
        // engine order.
        HashMap<String, Integer> seen = new HashMap<>();
        for (PdfWidgetInfo w : snapshots) {
            if (w == null) {
                continue;
            }
            String mapName = w.alternateName;
            String base = "p" + pageIndex + "|t" + w.type + "|n" + w.name;
            Integer prior = seen.get(base);
            int occurrence = prior == null ? 0 : prior;
            seen.put(base, occurrence + 1);
            // A widget with an alternate name is keyed by it alone; others use base plus
            // occurrence. Two type-6 widgets named "A" on page 1 without alternate names become
            // "p1|t6|nA|#0" and "p1|t6|nA|#1", and one with alternate name "x" becomes "nm:x". The
            // counter advances for both kinds, so an alternate-named widget still shifts later
            // suffixes.
            String key = mapName.isEmpty() ? base + "|#" + occurrence : "nm:" + mapName;
            hits.add(new LookupResult(key, w));
        }
        return hits;
    }

    public final LookupResult findWidget(int pageIndex, int id) {
        // Id 0 never matches a widget.
        if (id == 0) {
            return null;
        }
        // Runs on every lookup; the version cache lets repeated lookups on an unchanged page skip
        // the engine step.
        this.prepareFormCalc(pageIndex);
        try {
            // Linear scan; the first widget whose key maps to id wins, and a listing failure
            // yields null.
            for (LookupResult hit : this.listWidgets(pageIndex)) {
                if (this.objectIds.idFor(hit.key) == id) {
                    return hit;
                }
            }
        } catch (RuntimeException e) {
            Logger2.log("ezpdf find form widget failed: " + e.getMessage());
        }
        return null;
    }

    public final String generateFieldName(int pageIndex, String prefix) {
        ArrayList<LookupResult> snapshots = this.listWidgets(pageIndex);
        // sequence persists across calls and pages and only grows. With sequence 3 and prefix
        // "Text" it tries "Text4", then "Text5" if a widget on this page already uses "Text4".
        for (int attempt = 0; attempt < 1000; attempt++) {
            String candidate = prefix + ++this.sequence;
            boolean taken = false;
            for (LookupResult snapshot : snapshots) {
                if (candidate.equals(snapshot.group.name)) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                return candidate;
            }
        }
        // After 1000 taken candidates the name falls back to prefix plus System.nanoTime(), which
        // is not checked against the page.
        return prefix + System.nanoTime();
    }

    public final ArrayList<AnnotationInfo> listFormWidgets(int pageIndex) {
        synchronized (this.lock) {
            this.prepareFormCalc(pageIndex);
            ArrayList<AnnotationInfo> out = new ArrayList<>();
            try {
                for (LookupResult hit : this.listWidgets(pageIndex)) {
                    out.add(this.describeWidget(hit));
                }
            } catch (RuntimeException e) {
                Logger2.log("ezpdf list form widgets failed: " + e.getMessage());
            }
            return out;
        }
    }

    public final void rememberFieldValue(String name, String value) {
        synchronized (this.lock) {
            synchronized (this.lock) {
                // Any non-empty name enters knownNames even without a value, which makes
                // describeWidget report a signature field of that name as signed.
                if (!name.isEmpty()) {
                    this.knownNames.add(name);
                }
            }
            // Values are kept only when non-null and non-empty, so an empty value never clears an
            // earlier entry.
            if (!name.isEmpty() && value != null && !value.isEmpty()) {
                this.fieldValues.put(name, value);
            }
        }
    }

    public final void rebindAfterRename(int pageIndex, ArrayList<String> previousKeys) {
        if (previousKeys == null || previousKeys.isEmpty()) {
            return;
        }
        try {
            ArrayList<String> currentKeys = this.listWidgetKeys(pageIndex);
            // Old and new keys are paired by list position, which holds only if the page's widget
            // count is unchanged; otherwise ids stay on their old keys.
            if (currentKeys.size() != previousKeys.size()) {
                Logger2.log("ezpdf rename changed the page's widget count; ids not rebound");
                return;
            }
            // Collect the ids of all re-keyed widgets first, then free target keys held
            // by ids outside that set, and only then bind each id to its new key.
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ArrayList<String> from = new ArrayList<String>();
            // from collects the new key at each position whose key changed and whose old key had
            // an id; ids collects that id at the same index.
            for (int i = 0; i < previousKeys.size(); ++i) {
                if (previousKeys.get(i).equals(currentKeys.get(i))) {
                    continue;
                }
                int id = this.objectIds.idFor(previousKeys.get(i));
                if (id != 0) {
                    ids.add(id);
                    from.add(currentKeys.get(i));
                }
            }
            // A new key still held by an id outside the moving set is freed first so the bind
            // below can claim it. If keys [a, b] become [a, c], b held id 9 and c held id 4, then
            // c is unbound and 9 is bound to c.
            for (int k = 0; k < from.size(); ++k) {
                int other = this.objectIds.idFor(from.get(k));
                if (other != 0 && !ids.contains(other)) {
                    this.objectIds.unbind(from.get(k));
                }
            }
            for (int k = 0; k < ids.size(); ++k) {
                if (!this.objectIds.bind(ids.get(k), from.get(k))) {
                    Logger2.log("ezpdf could not rebind object id " + ids.get(k) + " after a rename");
                }
            }
        } catch (RuntimeException e) {
            Logger2.log("ezpdf rebind after rename failed: " + e.getMessage());
        }
    }

    public final ArrayList<String> listWidgetKeys(int pageIndex) {
        ArrayList<String> keys = new ArrayList<>();
        try {
            for (LookupResult hit : this.listWidgets(pageIndex)) {
                keys.add(hit.key);
            }
        } catch (RuntimeException e) {
            // On failure the keys gathered so far are returned, possibly none, so
            // rebindAfterRename's count check then stops the rebind.
            Logger2.log("ezpdf listing widget keys failed: " + e.getMessage());
        }
        return keys;
    }

    public final boolean resizeWidget(int pageIndex, int id, RectF bounds) {
        synchronized (this.lock) {
            LookupResult hit = this.findWidget(pageIndex, id);
            RectF normalized = TextLayoutUtils.normalizeRect(bounds);
            // Fails for an unknown id, or for bounds that fail to normalise or are under 4 units
            // wide or high.
            if (hit == null
                    || normalized == null
                    || normalized.width() < 4.0f
                    || normalized.height() < 4.0f) {
                return false;
            }
            PdfWidgetInfo hitTarget = hit.group;
            // Widgets without an alternate name are moved by index, others by alternate name.
            boolean moved = hitTarget.alternateName.isEmpty() ? this.core.setWidgetRect(pageIndex, hitTarget.index, normalized) : this.core.setAnnotRect(pageIndex, normalized, hitTarget.alternateName);
            if (moved) {
                // hit.group is the pre-resize snapshot, so its bounds are the old ones compared in
                // regenerateAppearance.
                this.regenerateAppearance(pageIndex, hitTarget, normalized);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * After a resize that changed the widget's size, writes its current value back so
     * the engine regenerates its appearance. Read-only widgets are left untouched.
     */
    public final void regenerateAppearance(int pageIndex, PdfWidgetInfo group, RectF newBounds) {
        RectF oldBounds = group.bounds;
        String value = group.value;
        int ordinal = group.index;
        RectF old = TextLayoutUtils.normalizeRect(oldBounds);
        // Nothing is done when the old bounds fail to normalise, when width and height each
        // changed by under 0.1 (100x20 to 100.05x20 is skipped), or when the widget is read-only.
        if (old == null || (Math.abs(old.width() - newBounds.width()) < 0.1f
                && Math.abs(old.height() - newBounds.height()) < 0.1f) || group.readOnly) {
            return;
        }
        boolean flattened;
        if (group.isChoiceWidget()) {
            // writing the unchanged value regenerates the appearance in place
            flattened = this.core.setFormText(pageIndex, ordinal, value);
        } else if (group.type == 4 || group.type == 5) {
            // A value missing from the options gives -1 and counts as success with no engine call.
            int selection = group.options.indexOf(value);
            flattened = selection < 0 || this.core.setFormChoice(pageIndex, ordinal, selection);
        } else {
            // Other widget types have nothing rewritten.
            flattened = true;
        }
        if (!flattened) {
            Logger2.log("ezpdf widget resized but its appearance was not regenerated");
        }
    }

    public final boolean setWidgetValue(int pageIndex, int id, String value) {
        synchronized (this.lock) {
            LookupResult hit = this.findWidget(pageIndex, id);
            // Only writable widgets passing isChoiceWidget accept text, with null written as "";
            // all others return false.
            if (hit != null && !hit.group.readOnly && hit.group.isChoiceWidget()) {
                return this.core.setFormText(pageIndex, hit.group.index, value == null ? "" : value);
            }
            return false;
        }
    }

    public final boolean updateWidgetProperties(int pageIndex, int id, a0_2 properties) {
        synchronized (this.lock) {
            LookupResult hit = this.findWidget(pageIndex, id);
            if (hit == null) {
                return false;
            }
            PdfWidgetInfo current = hit.group;
            // Null incoming values become "" before being compared with the widget's current ones.
            String name = properties.c == null ? "" : (String) properties.c;
            boolean nameSame = name.equals(current.name);
            String tooltip = properties.d == null ? "" : (String) properties.d;
            boolean tooltipSame = tooltip.equals(current.tooltip);
            boolean flagsDiffer = properties.b != current.flags;
            String[] options = (String[]) properties.f;
            // Options are unchanged when both lists are empty (null counts as empty), or when the
            // lengths match and every label matches with null read as "". ["A","B"] against
            // ["A","C"] differs at index 1.
            boolean optionsSame = options == null || options.length == 0
                    ? current.options.isEmpty()
                    : options.length == current.options.size();
            if (optionsSame && options != null && options.length != 0) {
                int index = 0;
                while (index < options.length) {
                    String newLabel = options[index] == null ? "" : options[index];
                    String oldLabel = current.options.get(index) == null ? "" : current.options.get(index);
                    if (!newLabel.equals(oldLabel)) {
                        optionsSame = false;
                        break;
                    }
                    ++index;
                }
            }
            // Clearing the name is refused, but a name that is already empty and stays empty
            // passes.
            if (!nameSame && name.isEmpty()) {
                Logger2.log("ezpdf updateFormWidgetProperties refuses an empty field name");
                return false;
            }
            // The COS writer runs only when something changed, so a value-only edit neither uses
            // it nor needs cosAvailable.
            if (!nameSame || !tooltipSame || flagsDiffer || !optionsSame) {
                if (!PdfCore.cosAvailable()) {
                    Logger2.log("ezpdf updateFormWidgetProperties needs qpdf for /T, /TU, /Ff and /Opt; this build has not linked it");
                    return false;
                }
                // The field is found by its current names; the new values go in value (name),
                // defaultValue (tooltip), flags and options.
                FieldPropertyUpdate spec = new FieldPropertyUpdate();
                spec.pageIndex = pageIndex;
                spec.fullName = current.name;
                spec.name = current.alternateName;
                // spec.changeMask collects which properties changed as bits: 1 name, 2 tooltip, 4
                // flags, 8 options.
                if (!nameSame) {
                    spec.value = name;
                    spec.changeMask |= 1;
                }
                if (!tooltipSame) {
                    spec.defaultValue = tooltip;
                    spec.changeMask |= 2;
                }
                if (flagsDiffer) {
                    spec.flags = properties.b;
                    spec.changeMask |= 4;
                }
                if (!optionsSame) {
                    spec.options = options == null ? new String[0] : options.clone();
                    spec.changeMask |= 8;
                }
                // A rename re-keys the widget: capture the page's keys first so its
                // object id can be rebound afterwards.
                ArrayList<String> before = nameSame ? null : this.listWidgetKeys(pageIndex);
                // A refusal returns before any rebind, leaving ids on their old keys.
                if (!this.core.updateFieldProperties(spec)) {
                    Logger2.log("ezpdf updateFormWidgetProperties was refused by the COS writer; nothing was changed");
                    return false;
                }
                if (!nameSame) {
                    this.rebindAfterRename(pageIndex, before);
                }
                // The widget is looked up again by id, which after a rename succeeds only if
                // rebindAfterRename moved the id to the new key. current is then refreshed so the
                // value step uses the post-update options and index.
                hit = this.findWidget(pageIndex, id);
                if (hit == null) {
                    Logger2.log("ezpdf updateFormWidgetProperties lost the widget after the COS cycle");
                    return false;
                }
                current = hit.group;
            }
            // The value is applied on every call that reaches here, after any property change.
            String value = properties.e == null ? "" : (String) properties.e;
            boolean choiceLike = current.type == 4
                    || current.type == 5;
            if (choiceLike) {
                // Types 4 and 5 select by option index; a value missing from the options succeeds
                // only when it is empty, with no engine call.
                int selection = current.options.indexOf(value);
                return selection < 0 ? value.isEmpty() : this.core.setFormChoice(pageIndex, current.index, selection);
            } else if (current.isChoiceWidget()) {
                return this.core.setFormText(pageIndex, current.index, value);
            } else if (current.isToggle()) {
                // Any value other than "" or "Off" means on, and a matching state writes nothing.
                // setFormCheckbox receives no target state, so success needs a non-negative return
                // whose being non-zero equals the wanted state.
                boolean wantOn = !value.isEmpty() && !"Off".equals(value);
                if (wantOn == current.checked) {
                    return true;
                }
                int after = this.core.setFormCheckbox(pageIndex, current.index);
                return after >= 0 && (after != 0) == wantOn;
            } else {
                // Remaining widget types take no value and report false.
                return false;
            }
        }
    }

    /**
     * Adds a new field of the given UI type with default settings; returns whether
     * the engine accepted it.
     */
    public final boolean authorWidget(int pageIndex, int type, RectF rect, String fieldName) {
        // Type codes match createFormWidget's table. Types 3 and 4 both start with two placeholder
        // options and selection -1 and differ only in the last argument; the checkbox is created
        // with "Yes" and the radio button with "Choice1".
        return switch (type) {
            case 7 -> this.core.addTextField(pageIndex, rect, fieldName);
            case 2 -> this.core.addCheckBoxField(pageIndex, rect, fieldName, "Yes", false);
            case 5 -> this.core.addRadioButtonField(pageIndex, rect, fieldName, "Choice1", false);
            case 3 -> this.core.addChoiceField(pageIndex, rect, fieldName, new String[]{"Option 1", "Option 2"}, -1, true);
            case 4 -> this.core.addChoiceField(pageIndex, rect, fieldName, new String[]{"Option 1", "Option 2"}, -1, false);
            default -> false;
        };
    }

}
