package app.ui.button;

import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Interface definition for a callback to be invoked when the checked MaterialButton changed in this
 * group.
 */
public interface OnButtonCheckedListener {

  /**
   * Called when a button state changes within the group.
   *
   * @param group The MaterialButtonToggleGroup changed button belongs to.
   * @param checkedId The checked button id.
   * @param isChecked Whether the button is checked or not.
   */
  void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked);
}
