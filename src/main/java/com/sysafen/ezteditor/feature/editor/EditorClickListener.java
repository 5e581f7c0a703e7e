package com.sysafen.ezteditor.feature.editor;

/**
 * target must be a QuickBar, or the cast in onClick throws. (Kind 0, an EditorFragment view click
 * of an older fragment version, was dropped: nothing constructs it and the fragment has no such
 * step; its own onViewCreated binds its clicks.)
 */
public final class EditorClickListener implements android.view.View.OnClickListener {
  public final int kind;

  public final Object target;

  public EditorClickListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(android.view.View view) {
    // The quick bar's font button: its onFont callback, when one is set.
    kotlin.jvm.functions.Function0<kotlin.Unit> onFont = ((com.sysafen.ezteditor.feature.editor.QuickBar) this.target).getOnFont();
    if (onFont != null) onFont.invoke();
  }
}
