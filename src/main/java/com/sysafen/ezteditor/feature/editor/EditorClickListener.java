package com.sysafen.ezteditor.feature.editor;

/**
 * target must be an EditorFragment for kind 0 and a QuickBar for any other kind, or the cast in
 * onClick throws.
 */
public final class EditorClickListener implements android.view.View.OnClickListener {
  public final int kind;

  public final Object target;

  public EditorClickListener(Object obj, int kind) {
    this.kind = kind;
    this.target = obj;
  }

  @Override
  public final void onClick(android.view.View view) {
    switch (this.kind) {
      case 0:
        EditorFragment.onViewCreatedClick((com.sysafen.ezteditor.feature.editor.EditorFragment) this.target, view);
        return;
      default:
        // The quick bar's font button: its onFont callback, when one is set.
        kotlin.jvm.functions.Function0<kotlin.Unit> onFont = ((com.sysafen.ezteditor.feature.editor.QuickBar) this.target).getOnFont();
        if (onFont != null) onFont.invoke();
        return;
    }
  }
}
