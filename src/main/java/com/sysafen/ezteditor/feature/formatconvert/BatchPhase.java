/*
 * Phases of a whole batch, listed for Kotlin's EnumEntries view built once from values().
 */
package com.sysafen.ezteditor.feature.formatconvert;

public enum BatchPhase {
  READY,
  RUNNING,
  COMPLETE,
  ERROR,
  CANCELLED;

  private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

  public static kotlin.enums.EnumEntries getEntries() {
    return $ENTRIES;
  }
}
