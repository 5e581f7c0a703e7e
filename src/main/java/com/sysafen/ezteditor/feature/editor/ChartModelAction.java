/*
 * Adapts a one-argument callback to a chart-model edit. invoke casts the incoming value to String
 * and applies it to the entry at index. Kind 0 sets it as the series name; any other kind sets it
 * as the label.
 */
package com.sysafen.ezteditor.feature.editor;

import kotlin.jvm.functions.Function1;

public final class ChartModelAction implements Function1 {
    public final EditorSheets.ChartModel model;
    public final int index;
    public final int kind;

    public ChartModelAction(EditorSheets.ChartModel model, int index, int kind) {
        this.kind = kind;
        this.model = model;
        this.index = index;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                return EditorSheets.setSeriesName(model, index, (String) value);
            default:
                return EditorSheets.setLabel(model, index, (String) value);
        }
    }
}
