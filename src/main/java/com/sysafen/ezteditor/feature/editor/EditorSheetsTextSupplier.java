/*
 * Adapts a no-argument callback that inserts a page token into the stored EditText: kind 0 calls
 * insertPageToken, and any other kind calls insertPagesToken; both return Unit.
 */
package com.sysafen.ezteditor.feature.editor;

public final class EditorSheetsTextSupplier implements kotlin.jvm.functions.Function0 {
  public final int kind;

  public final android.widget.EditText editText;

  public EditorSheetsTextSupplier(android.widget.EditText editText, int kind) {
    this.kind = kind;
    this.editText = editText;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        EditorSheets.insertPageToken(this.editText);
        return kotlin.Unit.INSTANCE;
      default:
        EditorSheets.insertPagesToken(this.editText);
        return kotlin.Unit.INSTANCE;
    }
  }
}
