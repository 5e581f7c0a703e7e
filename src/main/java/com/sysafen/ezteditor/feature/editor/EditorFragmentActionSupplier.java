package com.sysafen.ezteditor.feature.editor;

/**
 * Routes a call with no arguments to one of twenty-eight EditorFragment actions by kind. Case
 * numbers are positional, so reordering them remaps every caller that built this with a fixed
 * number.
 */
public final class EditorFragmentActionSupplier implements kotlin.jvm.functions.Function0 {
  public final int kind;

  public final com.sysafen.ezteditor.feature.editor.EditorFragment fragment;

  public EditorFragmentActionSupplier(com.sysafen.ezteditor.feature.editor.EditorFragment editorFragment, int kind) {
    this.kind = kind;
    this.fragment = editorFragment;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        return EditorFragment.onIncreaseFontTapped(this.fragment);
      case 1:
        return EditorFragment.onDecreaseFontTapped(this.fragment);
      case 2:
        return EditorFragment.onSelectAllTapped(this.fragment);
      case 3:
        return EditorFragment.onCopyTapped(this.fragment);
      case 4:
        return EditorFragment.onCutTapped(this.fragment);
      case 5:
        return EditorFragment.onPasteTapped(this.fragment);
      case 6:
        return EditorFragment.onViewCreatedStep41(this.fragment);
      case 7:
        return EditorFragment.onBoldTapped(this.fragment);
      case 8:
        return EditorFragment.onItalicTapped(this.fragment);
      case 9:
        return EditorFragment.viewCreatedTask44(this.fragment);
      case 10:
        return EditorFragment.onUnderlineTapped(this.fragment);
      case 11:
        return EditorFragment.onStrikethroughTapped(this.fragment);
      case 12:
        return EditorFragment.onAlignLeftTapped(this.fragment);
      case 13:
        return EditorFragment.onViewCreatedStep48(this.fragment);
      case 14:
        return EditorFragment.onAlignCenterTapped(this.fragment);
      case 15:
        return EditorFragment.onAlignRightTapped(this.fragment);
      case 16:
        return EditorFragment.viewCreatedTask12(this.fragment);
      case 17:
        return EditorFragment.onBulletListTapped(this.fragment);
      case 18:
        return EditorFragment.onNumberedListTapped(this.fragment);
      case 19:
        return EditorFragment.onViewCreatedStep53(this.fragment);
      case 20:
        return EditorFragment.onIndentTapped(this.fragment);
      case 21:
        return EditorFragment.onViewCreatedStep55(this.fragment);
      case 22:
        return EditorFragment.onViewCreatedStep56(this.fragment);
      case 23:
        return EditorFragment.onViewCreatedTask(this.fragment);
      case 24:
        return EditorFragment.viewCreatedTask58(this.fragment);
      case 25:
        return EditorFragment.viewCreatedTask59(this.fragment);
      case 26:
        return EditorFragment.viewCreatedTask60(this.fragment);
      // Every value outside 0 to 26 lands here and runs saveBeforeExit, so an unexpected kind
      // saves instead of throwing.
      default:
        return EditorFragment$backCallback$1.saveBeforeExit(this.fragment);
    }
  }
}
