/*
 * Holds four corner sizes, one per corner, plus a shared zero-size constant.
 */
package app.ui.button;

public final class CornerSizes {

  /**
   * A zero-pixel corner, giving a square corner.
   */
  public static final com.google.android.material.shape.AbsoluteCornerSize ZERO_SIZE = new com.google.android.material.shape.AbsoluteCornerSize(0f);
  public final com.google.android.material.shape.CornerSize topLeft;
  public final com.google.android.material.shape.CornerSize topRight;
  public final com.google.android.material.shape.CornerSize bottomRight;
  public final com.google.android.material.shape.CornerSize bottomLeft;

  /**
   * Parameters run top-left, bottom-left, top-right, bottom-right, not the field order; passing
   * them in field order would swap corners.
   */
  public CornerSizes(
      com.google.android.material.shape.CornerSize topLeft,
      com.google.android.material.shape.CornerSize bottomLeft,
      com.google.android.material.shape.CornerSize topRight,
      com.google.android.material.shape.CornerSize bottomRight
  ) {
    this.topLeft = topLeft;
    this.topRight = topRight;
    this.bottomRight = bottomRight;
    this.bottomLeft = bottomLeft;
  }
}
