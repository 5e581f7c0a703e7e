/*
 * Comparator whose rule is chosen by kind: kind 0 orders MaterialButtons of the toggle group
 * passed as source, and any other kind orders integer indexes into a list of ShapeRegion.
 */
package app.ui.button;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import geometry.ShapeRegion;

import java.util.ArrayList;
import java.util.Comparator;

public final class ButtonComparator implements Comparator {

  public final int kind;
  public final Object source;

  public ButtonComparator(Object source, int kind) {
    this.kind = kind;
    this.source = source;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    switch (kind) {
      case 0: {
        MaterialButton mb1 = (MaterialButton) o1;
        MaterialButton mb2 = (MaterialButton) o2;
        MaterialButtonToggleGroup group = (MaterialButtonToggleGroup) source;

        // Sorted by checked state (false first), then unpressed before pressed, then by child index in the
        // group.
        int sortResult = Boolean.valueOf(mb1.isChecked()).compareTo(Boolean.valueOf(mb2.isChecked()));
        // Boolean order puts false first; two unchecked buttons where only the first is pressed
        // compare as 1, so the first sorts after.
        return sortResult != 0
          ? sortResult
          : (sortResult = Boolean.valueOf(mb1.isPressed()).compareTo(Boolean.valueOf(mb2.isPressed())))
          != 0
          ? sortResult
          : Integer.valueOf(group.indexOfChild(mb1))
          .compareTo(Integer.valueOf(group.indexOfChild(mb2)));
      }
      default: {
        ArrayList shapeRegions = (ArrayList) source;
        Integer fromGroup = (Integer) o1;
        Integer toGroup = (Integer) o2;
        // Elements are indexes, not regions; regions at 0 (group 1, tag 5) and 1 (group 1, tag 2)
        // tie on group, so the tag decides and index 1 sorts first.
        ShapeRegion r1 = ((ShapeRegion) shapeRegions.get(fromGroup));
        ShapeRegion r2 = ((ShapeRegion) shapeRegions.get(toGroup));
        int groupCompare = Integer.compare(r1.group, r2.group);
        return groupCompare == 0 ? Integer.compare(r1.tag, r2.tag) : groupCompare;
      }
    }
  }
}
