package com.sysafen.ezteditor.feature.editor;

/**
 * host is a FontAdapter and payload the row's FontEntry. (The other kind, an older sheet version's
 * menu row on its own dialog, was dropped: nothing constructs it and EditorSheets now builds its
 * menus through SheetDialogs.)
 */
public final class EditorSheetsClickListener implements android.view.View.OnClickListener {
  public final int kind;

  public final Object host;

  public final Object payload;

  public EditorSheetsClickListener(int kind, Object host, Object payload) {
    this.kind = kind;
    this.host = host;
    this.payload = payload;
  }

  @Override
  public final void onClick(android.view.View view) {
    EditorSheets.FontAdapter.onItemClick((com.sysafen.ezteditor.feature.editor.EditorSheets.FontAdapter) this.host, (com.sysafen.ezteditor.core.common.FontEntry) this.payload, view);
  }
}
