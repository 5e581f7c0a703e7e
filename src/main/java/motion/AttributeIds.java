/*
 * Keeps sixteen consecutive integer attribute ids in one static array, read by position.
 */
package motion;

public abstract class AttributeIds {

    public static final int[] attrIds = {2130968949, 2130968950, 2130968951, 2130968952,
                2130968953, 2130968954, 2130968955, 2130968956,
                2130968957, 2130968958, 2130968959, 2130968960,
                2130968961, 2130968962, 2130968963, 2130968964};
}
