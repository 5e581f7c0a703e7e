package com.sysafen.ezteditor.feature.editor;

/**
 * flag is fixed at construction and passed unchanged to the insert. Kind 0 inserts a table column
 * and any other kind a row.
 */
public final class EditorViewModelBiFunction implements kotlin.jvm.functions.Function2 {
  public final int kind;

  public final boolean flag;

  public EditorViewModelBiFunction(boolean flag, int kind) {
    this.kind = kind;
    this.flag = flag;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    switch (kind) {
      case 0:
        // EditorViewModel.insertTableColumn's edit: a column after the cell unless left; nothing without a cell.
        if (obj2 != null) ((com.sysafen.ezteditor.core.engine.OpBatch) obj).insertTableColumn((com.sysafen.ezteditor.core.engine.DocPosition) obj2, !flag);
        return kotlin.Unit.INSTANCE;
      default:
        // EditorViewModel.insertTableRow's edit: a row below the cell unless above; nothing without a cell.
        if (obj2 != null) ((com.sysafen.ezteditor.core.engine.OpBatch) obj).insertTableRow((com.sysafen.ezteditor.core.engine.DocPosition) obj2, !flag);
        return kotlin.Unit.INSTANCE;
    }
  }
}
