/*
 * Holds a fixed table of attribute resource ids as a shared static array that this class never
 * writes after creating it.
 */
package app.browse;

/** Attribute resource ids. */
public abstract class AttrIds {

    public static final int[] ids = new int[]{
        2130968661, 2130968819, 2130968993, 2130968998, 2130969079,
        2130969251, 2130969397, 2130969497, 2130969503, 2130969525,
        2130969528, 2130969654, 2130969673, 2130969867, 2130969970,
        2130969971, 2130969974, 2130969990, 2130970055
    };
}
