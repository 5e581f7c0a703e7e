/*
 * Adapts a two-argument Kotlin callback to EditorFragment: kind 0 forwards two Integers to
 * onTableSizeChosen, and any other kind forwards two Strings to onLinkEntered; both return Unit.
 */
package com.sysafen.ezteditor.feature.editor;

public final class EditorFragmentBiFunction implements kotlin.jvm.functions.Function2 {
  public final int kind;

  public final com.sysafen.ezteditor.feature.editor.EditorFragment fragment;

  public EditorFragmentBiFunction(com.sysafen.ezteditor.feature.editor.EditorFragment editorFragment, int kind) {
    this.kind = kind;
    this.fragment = editorFragment;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    switch (this.kind) {
      case 0:
        // Arguments of another type fail the cast with ClassCastException before the fragment is
        // called.
        EditorFragment.onTableSizeChosen(this.fragment, (Integer) obj, (Integer) obj2);
        return kotlin.Unit.INSTANCE;
      default:
        EditorFragment.onLinkEntered(this.fragment, (String) obj, (String) obj2);
        return kotlin.Unit.INSTANCE;
    }
  }
}
