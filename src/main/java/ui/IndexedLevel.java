/*
 * Builds a LevelBase by passing the given index to its constructor.
 */
package ui;

import base.LevelBase;

public final class IndexedLevel extends LevelBase {

  public IndexedLevel(int index) {
    super(index);
  }
}
