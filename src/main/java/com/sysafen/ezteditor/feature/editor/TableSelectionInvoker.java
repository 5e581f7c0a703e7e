package com.sysafen.ezteditor.feature.editor;

import com.sysafen.ezteditor.core.engine.DocPosition;
import com.sysafen.ezteditor.core.engine.OpBatch;
import kotlin.jvm.functions.Function2;
public final class TableSelectionInvoker implements Function2 {
    public final TableSelectionScope scope;
    public final int row;
    public final int column;

    /**
     * Argument order is row, column, scope, while formatTableCell takes scope first.
     */
    public TableSelectionInvoker(int row, int column, TableSelectionScope scope) {
        this.scope = scope;
        this.row = row;
        this.column = column;
    }

    @Override
    public final Object invoke(Object batch, Object position) {
        // Callers must pass an OpBatch first and a DocPosition second, or the casts throw
        // ClassCastException.
        // EditorViewModel.formatCurrentTable's edit: the table property (row) set to the value
        // (column) over the scope's cells.
        ((OpBatch) batch).formatTable((DocPosition) position, scope.getNativeScope(), row, column);
        return kotlin.Unit.INSTANCE;
    }
}
