/*
 * Dispatches a top-bar view click to one of nine callbacks on the EditorTopBar, chosen by kind.
 * Each callback is read through its getter at click time, so callbacks assigned after the listener
 * is attached still fire, and an unset one makes the click do nothing.
 */
package com.sysafen.ezteditor.feature.editor;

public final class EditorTopBarClickListener implements android.view.View.OnClickListener {
  public final int kind;

  public final com.sysafen.ezteditor.feature.editor.EditorTopBar topBar;

  public EditorTopBarClickListener(com.sysafen.ezteditor.feature.editor.EditorTopBar editorTopBar, int kind) {
    this.kind = kind;
    this.topBar = editorTopBar;
  }

  @Override
  public final void onClick(android.view.View view) {
    switch (this.kind) {
      case 0:
        fire(this.topBar.getOnBack());
        return;
      case 1:
        fire(this.topBar.getOnUndo());
        return;
      case 2:
        fire(this.topBar.getOnRedo());
        return;
      case 3:
        fire(this.topBar.getOnSave());
        return;
      case 4:
        fire(this.topBar.getOnShare());
        return;
      case 5:
        fire(this.topBar.getOnModeToggle());
        return;
      case 6:
        fire(this.topBar.getOnSearch());
        return;
      case 7:
        fire(this.topBar.getOnSmart());
        return;
      // Kind 8 and any unlisted value fire the menu callback.
      default:
        fire(this.topBar.getOnMenu());
        return;
    }
  }

  /** Runs a bar callback the way the bar's own click lambdas do: nothing when none is set. */
  private static void fire(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
    if (callback != null) callback.invoke();
  }
}
