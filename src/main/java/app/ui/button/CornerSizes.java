package app.ui.button;

public final class CornerSizes {

  public static final shape.FixedCornerSize ZERO_SIZE = new shape.FixedCornerSize(0f);
  public final shape.CornerSize topLeft;
  public final shape.CornerSize topRight;
  public final shape.CornerSize bottomRight;
  public final shape.CornerSize bottomLeft;

  /**
   * Argument order is topLeft, bottomLeft, topRight, bottomRight, which differs from the field
   * order, so callers must follow it.
   */
  public CornerSizes(
      shape.CornerSize topLeft,
      shape.CornerSize bottomLeft,
      shape.CornerSize topRight,
      shape.CornerSize bottomRight
  ) {
    this.topLeft = topLeft;
    this.topRight = topRight;
    this.bottomRight = bottomRight;
    this.bottomLeft = bottomLeft;
  }
}
