/*
 * Routes a dialog's dismissal to one of two handlers chosen by kind: kind 0 passes the
 * EditorFragment target to clearUnsavedPrompt, and any other kind cancels the target as a
 * CoroutineScope.
 */
package com.sysafen.ezteditor.feature.editor;

public final class EditorDismissListener implements android.content.DialogInterface.OnDismissListener {
  public final int kind;

  public final Object target;

  public EditorDismissListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onDismiss(android.content.DialogInterface dialogInterface) {
    // A target of the wrong type for its kind fails the cast with ClassCastException.
    switch (this.kind) {
      case 0:
        EditorFragmentBackCallback.clearUnsavedPrompt((com.sysafen.ezteditor.feature.editor.EditorFragment) this.target, dialogInterface);
        return;
      default:
        EditorSheets.cancelScope((kotlinx.coroutines.CoroutineScope) this.target, dialogInterface);
        return;
    }
  }
}
