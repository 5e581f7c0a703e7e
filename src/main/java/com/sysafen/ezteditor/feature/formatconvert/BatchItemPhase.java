/*
 * Phases of a batch item; getEntries exposes them, built once in declaration order, as a Kotlin
 * EnumEntries list.
 */
package com.sysafen.ezteditor.feature.formatconvert;

public enum BatchItemPhase {
  WAITING,
  ENQUEUING,
  QUEUED,
  RUNNING,
  SUCCESS,
  ERROR,
  CANCELLED;

  private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

  public static kotlin.enums.EnumEntries getEntries() {
    return $ENTRIES;
  }
}
