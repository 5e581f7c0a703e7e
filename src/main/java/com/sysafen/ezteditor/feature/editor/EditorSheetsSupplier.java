package com.sysafen.ezteditor.feature.editor;

/**
 * Defers the text editor's apply until invoke is called. (Kind 0, the chart-model role of an older
 * sheet version, was dropped: nothing constructs it and EditorSheets.ChartModel exists nowhere.)
 */
public final class EditorSheetsSupplier implements kotlin.jvm.functions.Function0 {
  public final int kind;

  public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

  public final kotlin.jvm.functions.Function1 callback;

  // The edit text.
  public final Object target;

  public EditorSheetsSupplier(android.widget.EditText editText, kotlin.jvm.functions.Function1 callback, com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
    this.kind = 1;
    this.target = editText;
    this.callback = callback;
    this.dialog = dialog;
  }

  @Override
  public final Object invoke() {
    EditorSheets.submitInput((android.widget.EditText) this.target, this.callback, this.dialog);
    return kotlin.Unit.INSTANCE;
  }
}
