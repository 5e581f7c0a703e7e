package com.sysafen.ezteditor.feature.editor;

/**
 * Routes a call with no arguments to one of thirty EditorFragment actions chosen by kind. The case
 * numbers are positional, so renumbering or reordering them changes what every existing creator
 * triggers.
 */
public final class EditorFragmentSupplier implements kotlin.jvm.functions.Function0 {
  public final int kind;

  public final com.sysafen.ezteditor.feature.editor.EditorFragment fragment;

  /**
   * kind is not range-checked here, so any value is accepted at construction.
   */
  public EditorFragmentSupplier(com.sysafen.ezteditor.feature.editor.EditorFragment editorFragment, int kind) {
    this.kind = kind;
    this.fragment = editorFragment;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        return EditorFragment.onFindSelected(this.fragment);
      case 1:
        return EditorFragment.onReplaceSelected(this.fragment);
      case 2:
        return EditorFragment.overflowMenuTask83(this.fragment);
      case 3:
        return EditorFragment.showOverflowMenuStep84(this.fragment);
      case 4:
        return EditorFragment.onWordCountSelected(this.fragment);
      case 5:
        return EditorFragment.onPageSetupSelected(this.fragment);
      case 6:
        return EditorFragment.onExportSelected(this.fragment);
      case 7:
        return EditorFragment.showOverflowMenuStep88(this.fragment);
      case 8:
        return EditorFragment.onPrintSelected(this.fragment);
      case 9:
        return EditorFragment.selectTableMenu(this.fragment);
      case 10:
        return EditorFragment.onInsertRowAbove(this.fragment);
      case 11:
        return EditorFragment.onInsertRowBelow(this.fragment);
      case 12:
        return EditorFragment.onInsertColumnLeft(this.fragment);
      case 13:
        return EditorFragment.onInsertColumnRight(this.fragment);
      case 14:
        return EditorFragment.onDeleteTable(this.fragment);
      case 15:
        return EditorFragment.onSmartActionsTapped(this.fragment);
      case 16:
        return EditorFragment.onSpellcheckTapped(this.fragment);
      case 17:
        return EditorFragment.onReadAloudTapped(this.fragment);
      case 18:
        return EditorFragment.onInsertImageTapped(this.fragment);
      case 19:
        return EditorFragment.onInsertLinkTapped(this.fragment);
      case 20:
        return EditorFragment.viewCreatedTask25(this.fragment);
      case 21:
        return EditorFragment.onViewCreatedStep26(this.fragment);
      case 22:
        return EditorFragment.onInsertChartTapped(this.fragment);
      case 23:
        return EditorFragment.onHeaderFooterTapped(this.fragment);
      case 24:
        return EditorFragment.viewCreatedTask10(this.fragment);
      case 25:
        return EditorFragment.onPageBreakTapped(this.fragment);
      case 26:
        return EditorFragment.onTextColorTapped(this.fragment);
      case 27:
        return EditorFragment.showTableAlignMenu(this.fragment);
      case 28:
        return EditorFragment.onHighlightTapped(this.fragment);
      // Catches 29 and every out-of-range value, negative or larger, so a wrong kind clears
      // formatting instead of failing.
      default:
        return EditorFragment.onClearFormattingTapped(this.fragment);
    }
  }
}
