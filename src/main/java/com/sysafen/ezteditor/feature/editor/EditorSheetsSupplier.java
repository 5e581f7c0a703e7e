package com.sysafen.ezteditor.feature.editor;

/**
 * Defers one of two sheet actions until invoke is called. The constructor chosen fixes kind, and
 * target must match that kind or the cast in invoke throws.
 */
public final class EditorSheetsSupplier implements kotlin.jvm.functions.Function0 {
  public final int kind;

  public final id.AppDialog dialog;

  public final mo.l callback;

  // Either the chart model (kind 0) or the edit text (kind 1).
  public final Object target;

  public EditorSheetsSupplier(android.widget.EditText editText, mo.l callback, id.AppDialog dialog) {
    this.kind = 1;
    this.target = editText;
    this.callback = callback;
    this.dialog = dialog;
  }

  @Override
  public final Object invoke() {
    // Every kind other than 0 takes the edit-text path; only the constructors keep kind at 0 or 1.
    switch (this.kind) {
      case 0:
        return EditorSheets.onChartChosen(this.dialog, this.callback, (com.sysafen.ezteditor.feature.editor.EditorSheets.ChartModel) this.target);
      default:
        return EditorSheets.submitInput((android.widget.EditText) this.target, this.callback, this.dialog);
    }
  }

  public EditorSheetsSupplier(id.AppDialog dialog, mo.l callback, com.sysafen.ezteditor.feature.editor.EditorSheets.ChartModel chart) {
    this.kind = 0;
    this.dialog = dialog;
    this.callback = callback;
    this.target = chart;
  }
}
