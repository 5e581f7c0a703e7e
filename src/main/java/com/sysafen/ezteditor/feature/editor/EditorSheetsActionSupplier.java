/*
 * Adapts a no-argument callback to one of four EditorSheets helpers on a stored bottom-sheet
 * dialog; unlike the fragment suppliers, invoke returns whatever the helper returns rather than
 * Unit.
 */
package com.sysafen.ezteditor.feature.editor;

public final class EditorSheetsActionSupplier implements kotlin.jvm.functions.Function0 {
  public final int kind;

  public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

  public EditorSheetsActionSupplier(com.google.android.material.bottomsheet.BottomSheetDialog appDialog, int kind) {
    this.kind = kind;
    this.dialog = appDialog;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        return EditorSheets.dismissOnly(this.dialog);
      case 1:
        return EditorSheets.dismissSheet(this.dialog);
      case 2:
        return EditorSheets.dismissLink(this.dialog);
      // Kind 3 and any other unlisted value reach dismissChart.
      default:
        return EditorSheets.dismissChart(this.dialog);
    }
  }
}
