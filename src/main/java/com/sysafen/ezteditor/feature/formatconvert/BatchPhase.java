package com.sysafen.ezteditor.feature.formatconvert;

/**
 * Whole-batch phases; getEntries keeps declaration order, so reordering constants reorders it.
 */
public enum BatchPhase {
  READY,
  RUNNING,
  COMPLETE,
  ERROR,
  CANCELLED;

  private static final eo.a_2 $ENTRIES = su.b_2.n(values());

  public static eo.a_2 getEntries() {
    return $ENTRIES;
  }
}
