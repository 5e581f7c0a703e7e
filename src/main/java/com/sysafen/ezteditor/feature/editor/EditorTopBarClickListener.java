package com.sysafen.ezteditor.feature.editor;

/**
 * One listener class serves nine top bar buttons. kind picks the button's action, and the clicked
 * view is passed on unchanged.
 */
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
        EditorTopBar.invokeBack(this.topBar, view);
        return;
      case 1:
        EditorTopBar.invokeUndo(this.topBar, view);
        return;
      case 2:
        EditorTopBar.invokeRedo(this.topBar, view);
        return;
      case 3:
        EditorTopBar.invokeSave(this.topBar, view);
        return;
      case 4:
        EditorTopBar.invokeShare(this.topBar, view);
        return;
      case 5:
        EditorTopBar.invokeModeToggle(this.topBar, view);
        return;
      case 6:
        EditorTopBar.invokeSearch(this.topBar, view);
        return;
      case 7:
        EditorTopBar.invokeSmart(this.topBar, view);
        return;
      // Values outside 0 to 7, including unexpected ones, all open the menu.
      default:
        EditorTopBar.invokeMenu(this.topBar, view);
        return;
    }
  }
}
