/*
 * Immutable description of one form widget: bounds, type code, field values and choice options,
 * with null strings stored as empty and two helpers that classify the widget by type and flags.
 */
package app.pdf.model;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Widget geometry and form metadata. */
public final class PdfWidgetInfo {

    public final int index;
    public final RectF bounds;
    public final int type;
    public final String name;
    public final String value;
    public final String tooltip;
    public final int flags;
    public final boolean readOnly;
    public final boolean checked;
    public final List<String> options;
    public final String alternateName;

    public PdfWidgetInfo(int index, RectF bounds, int type, String name, String value, String tooltip,
            int flags, boolean readOnly, boolean checked, ArrayList options, String alternateName) {
        this.index = index;
        this.bounds = bounds;
        this.type = type;
        this.name = name != null ? name : "";
        this.value = value != null ? value : "";
        this.tooltip = tooltip != null ? tooltip : "";
        this.flags = flags;
        this.readOnly = readOnly;
        this.checked = checked;
        // Wraps the caller's list without copying; a null options list throws.
        this.options = Collections.unmodifiableList(options);
        this.alternateName = alternateName != null ? alternateName : "";
    }

    public final boolean isToggle() {
        // True only for type codes 2 and 3.
        return type == 2 || type == 3;
    }

    public final boolean isChoiceWidget() {
        // Type 6 always counts; type 4 counts only with bit 0x40000 set, so flags 0x40001 gives
        // true and flags 0x1 gives false.
        return type == 6
            || (type == 4 && (flags & 0x40000) != 0);
    }

    @Override
    public final String toString() {
        // Reports the option count, not the options; tooltip, flags and alternateName are omitted.
        return "PdfWidgetInfo{index=" + index + ", type=" + type + ", name='" + name + "'"
            + ", value='" + value + "', readOnly=" + readOnly + ", checked=" + checked
            + ", options=" + options.size() + ", " + bounds + "}";
    }
}
