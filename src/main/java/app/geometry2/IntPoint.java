/*
 * Immutable row/column pair of ints with value equality, a hash built from both coordinates, and a
 * "(row, column)" text form.
 */
package app.geometry2;

public final class IntPoint {
  public final int row;
  public final int column;

  public IntPoint(int row, int column) {
    this.row = row;
    this.column = column;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == null) return false;
    if (obj == this) return true;
    if (!(obj instanceof IntPoint)) return false;
    IntPoint other = (IntPoint) obj;

    return this.row == other.row && this.column == other.column;
  }

  @Override
  public final int hashCode() {
    // Each int is widened to double and its bit pattern is used: row + 37 * column is computed as
    // a long and its high 32 bits are folded into the low 32. IntPoint(0, 0) hashes to 0 because
    // the bits of 0.0 are all zero.
    long rowBits = Double.doubleToLongBits((double) this.row);
    long columnBits = Double.doubleToLongBits((double) this.column);
    int i = (int) (rowBits + columnBits * 0x25L);
    return (int) (rowBits + columnBits * 0x25L >> 32) ^ i;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("(").append(this.row).append(", ");
    sb.append(this.column).append(")");
    return sb.toString();
  }
}
