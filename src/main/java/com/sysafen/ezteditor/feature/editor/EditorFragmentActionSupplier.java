/*
 * Adapts a no-argument Kotlin callback to one of the editor fragment's static actions, chosen by
 * an integer kind fixed at construction. invoke switches on kind, calls the matching method with
 * the stored fragment and returns Unit.INSTANCE, so the object fits Function0. Kinds 0 to 26 each
 * name one method, and every other value falls to the default.
 */
package com.sysafen.ezteditor.feature.editor;

public final class EditorFragmentActionSupplier implements kotlin.jvm.functions.Function0 {
  /**
   * Selects the action; it is final, so one instance always performs the same call.
   */
  public final int kind;

  /**
   * Passed as the sole argument to every action, including the default one on
   * EditorFragmentBackCallback.
   */
  public final com.sysafen.ezteditor.feature.editor.EditorFragment fragment;

  public EditorFragmentActionSupplier(com.sysafen.ezteditor.feature.editor.EditorFragment editorFragment, int kind) {
    this.kind = kind;
    this.fragment = editorFragment;
  }

  @Override
  public final Object invoke() {
    // A plain int switch, so the kind-to-method mapping lives only in these case labels and in
    // whoever constructs the instance.
    switch (this.kind) {
      case 0:
        EditorFragment.onIncreaseFontTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 1:
        EditorFragment.onDecreaseFontTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 2:
        EditorFragment.onSelectAllTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 3:
        EditorFragment.onCopyTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 4:
        EditorFragment.onCutTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 5:
        EditorFragment.onPasteTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 6:
        EditorFragment.quickBarFont(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 7:
        EditorFragment.onBoldTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 8:
        EditorFragment.onItalicTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 9:
        EditorFragment.quickBarHighlight(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 10:
        EditorFragment.onUnderlineTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 11:
        EditorFragment.onStrikethroughTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 12:
        EditorFragment.onAlignLeftTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 13:
        EditorFragment.selectionBarTextColor(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 14:
        EditorFragment.onAlignCenterTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 15:
        EditorFragment.onAlignRightTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 16:
        EditorFragment.alignJustified(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 17:
        EditorFragment.onBulletListTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 18:
        EditorFragment.onNumberedListTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 19:
        EditorFragment.quickBarOutdent(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 20:
        EditorFragment.onIndentTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 21:
        EditorFragment.quickBarToggleRibbon(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 22:
        // Kinds 22 to 26 reach the imageBar-prefixed methods; they share the same switch, so
        // shifting a case number sends callers to a different action.
        EditorFragment.imageBarReplace(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 23:
        EditorFragment.imageBarRotateLeft(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 24:
        EditorFragment.imageBarRotateRight(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 25:
        EditorFragment.imageBarFlip(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 26:
        EditorFragment.imageBarDelete(this.fragment);
        return kotlin.Unit.INSTANCE;
      // Covers kind 27 and any unlisted value, negatives included, and leaves EditorFragment for
      // EditorFragmentBackCallback.saveBeforeExit, so an out-of-range kind runs saveBeforeExit
      // instead of failing.
      default:
        EditorFragmentBackCallback.saveBeforeExit(this.fragment);
        return kotlin.Unit.INSTANCE;
    }
  }
}
