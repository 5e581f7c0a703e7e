/*
 * Phases of a conversion; declaration order sets ordinal(), so reordering changes ordinal
 * comparisons and EnumEntries order.
 */
package com.sysafen.ezteditor.feature.formatconvert;

public enum ConversionPhase {
  CHOOSE,
  ENQUEUING,
  RUNNING,
  SUCCESS,
  ERROR,
  CANCELLED;

  private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

  public static kotlin.enums.EnumEntries getEntries() {
    return $ENTRIES;
  }
}
