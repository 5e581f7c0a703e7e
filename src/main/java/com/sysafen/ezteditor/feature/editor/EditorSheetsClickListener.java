package com.sysafen.ezteditor.feature.editor;

/**
 * host and payload are untyped and their types follow kind: a FontAdapter and a FontEntry for 0,
 * otherwise an AppDialog and an kotlin.jvm.functions.Function0.
 */
public final class EditorSheetsClickListener implements android.view.View.OnClickListener {
  public final int kind;

  public final Object host;

  public final Object payload;

  public EditorSheetsClickListener(int kind, Object obj, Object obj2) {
    this.kind = kind;
    this.host = obj;
    this.payload = obj2;
  }

  @Override
  public final void onClick(android.view.View view) {
    switch (this.kind) {
      case 0:
        EditorSheets.FontAdapter.onItemClick((com.sysafen.ezteditor.feature.editor.EditorSheets.FontAdapter) this.host, (com.sysafen.ezteditor.core.common.FontEntry) this.payload, view);
        return;
      default:
        EditorSheets.dismissAndRunItem((id.AppDialog) this.host, (kotlin.jvm.functions.Function0) this.payload, view);
        return;
    }
  }
}
