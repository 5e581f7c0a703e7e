/*
 * Adapts a no-argument Kotlin callback to one of EditorFragment's static actions picked by an
 * integer kind. invoke passes the stored fragment to the method its kind selects and returns
 * Unit.INSTANCE, so instances plug in wherever a Function0 is expected. Kinds 0 to 28 are listed,
 * and all other values share the default.
 */
package com.sysafen.ezteditor.feature.editor;

public final class EditorFragmentSupplier implements kotlin.jvm.functions.Function0 {
  /**
   * Fixed at construction; the constructor does not check its range, so a mistyped kind shows up
   * only as the default action on invoke.
   */
  public final int kind;

  /**
   * Handed to whichever static method runs; the supplier holds it for as long as the supplier
   * itself is kept.
   */
  public final com.sysafen.ezteditor.feature.editor.EditorFragment fragment;

  public EditorFragmentSupplier(com.sysafen.ezteditor.feature.editor.EditorFragment editorFragment, int kind) {
    this.kind = kind;
    this.fragment = editorFragment;
  }

  @Override
  public final Object invoke() {
    // Renumbering a case here changes the action for every caller that built an instance with that
    // number.
    switch (this.kind) {
      case 0:
        EditorFragment.onFindSelected(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 1:
        EditorFragment.onReplaceSelected(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 2:
        EditorFragment.undoFromMenu(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 3:
        EditorFragment.redoFromMenu(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 4:
        EditorFragment.onWordCountSelected(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 5:
        EditorFragment.onPageSetupSelected(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 6:
        EditorFragment.onExportSelected(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 7:
        EditorFragment.protectFromMenu(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 8:
        EditorFragment.onPrintSelected(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 9:
        EditorFragment.selectTableMenu(this.fragment);
        return kotlin.Unit.INSTANCE;
      // Kinds 10 to 13 call the onInsertRow and onInsertColumn methods in the order above, below,
      // left, right.
      case 10:
        EditorFragment.onInsertRowAbove(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 11:
        EditorFragment.onInsertRowBelow(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 12:
        EditorFragment.onInsertColumnLeft(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 13:
        EditorFragment.onInsertColumnRight(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 14:
        EditorFragment.onDeleteTable(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 15:
        EditorFragment.onSmartActionsTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 16:
        EditorFragment.onSpellcheckTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 17:
        EditorFragment.onReadAloudTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 18:
        EditorFragment.onInsertImageTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 19:
        EditorFragment.onInsertLinkTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 20:
        EditorFragment.insertHorizontalRule(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 21:
        EditorFragment.insertFootnoteAtCaret(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 22:
        EditorFragment.onInsertChartTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 23:
        EditorFragment.onHeaderFooterTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 24:
        EditorFragment.insertTableFromPicker(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 25:
        EditorFragment.onPageBreakTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 26:
        EditorFragment.onTextColorTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 27:
        EditorFragment.showTableAlignMenu(this.fragment);
        return kotlin.Unit.INSTANCE;
      case 28:
        EditorFragment.onHighlightTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
      // Covers kind 29 and every unlisted value, negative ones too, so an unexpected kind clears
      // formatting rather than throwing; unlike EditorFragmentActionSupplier's default, it stays
      // on EditorFragment.
      default:
        EditorFragment.onClearFormattingTapped(this.fragment);
        return kotlin.Unit.INSTANCE;
    }
  }
}
