/*
 * Turns a selector object, read according to kind, into a Comparator. Kinds 0 to 14 pass both
 * items to the selector and use its numeric result. Kind 15 compares the keys the function
 * extracts from each item. Every other kind walks a list of key functions and takes the first
 * nonzero comparison.
 */
package app.recent.ui;

import java.util.Comparator;

/**
 * The kind decides how selector is read: 0 to 14 as a sorting.ComparatorFactory, 15 as a
 * java.util.function.Function, and any other value as an array of kotlin.jvm.functions.Function1. A selector of
 * the wrong type throws ClassCastException on the first compare.
 */
public final class KeySortComparator implements Comparator {
    public final int kind;
    public final Object selector;

    public KeySortComparator(Object selector, int kind) {
        this.kind = kind;
        this.selector = selector;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Cases 0 to 14 all run the same code, so those fifteen kinds order items identically.
        switch (kind) {
            case 5:
                sorting.ComparatorFactory comparatorFactory = (sorting.ComparatorFactory) selector;
                // The selector must return a Number; intValue narrows a long or fractional result
                // to an int.
                return ((Number) comparatorFactory.invoke(obj, obj2)).intValue();
            case 6:
                sorting.ComparatorFactory comparatorFactory2 = (sorting.ComparatorFactory) selector;
                return ((Number) comparatorFactory2.invoke(obj, obj2)).intValue();
            case 7:
                sorting.ComparatorFactory comparatorFactory3 = (sorting.ComparatorFactory) selector;
                return ((Number) comparatorFactory3.invoke(obj, obj2)).intValue();
            case 8:
                sorting.ComparatorFactory comparatorFactory4 = (sorting.ComparatorFactory) selector;
                return ((Number) comparatorFactory4.invoke(obj, obj2)).intValue();
            case 9:
                sorting.ComparatorFactory comparatorFactory5 = (sorting.ComparatorFactory) selector;
                return ((Number) comparatorFactory5.invoke(obj, obj2)).intValue();
            case 10:
                sorting.ComparatorFactory comparatorFactory6 = (sorting.ComparatorFactory) selector;
                return ((Number) comparatorFactory6.invoke(obj, obj2)).intValue();
            case 11:
                sorting.ComparatorFactory comparatorFactory7 = (sorting.ComparatorFactory) selector;
                return ((Number) comparatorFactory7.invoke(obj, obj2)).intValue();
            case 12:
                sorting.ComparatorFactory comparatorFactory8 = (sorting.ComparatorFactory) selector;
                return ((Number) comparatorFactory8.invoke(obj, obj2)).intValue();
            case 13:
                sorting.ComparatorFactory comparatorFactory9 = (sorting.ComparatorFactory) selector;
                return ((Number) comparatorFactory9.invoke(obj, obj2)).intValue();
            case 14:
                sorting.ComparatorFactory comparatorFactory10 = (sorting.ComparatorFactory) selector;
                return ((Number) comparatorFactory10.invoke(obj, obj2)).intValue();
            case 15:
                java.util.function.Function function = (java.util.function.Function) selector;
                // Both keys must be Comparables of compatible types; a null key for the first item
                // throws NullPointerException.
                return ((Comparable) function.apply(obj)).compareTo((Comparable) function.apply(obj2));
            default:
                // Compare by each key in turn until one differs
                for (kotlin.jvm.functions.Function1 function2 : (kotlin.jvm.functions.Function1[]) selector) {
                    // d_2.compareValues orders each key pair, and the first nonzero result
                    // decides. With keys (name, date), dates are compared only when the names are
                    // equal.
                    int j = com.bumptech.glide.d_2.compareValues((Comparable) function2.invoke(obj), (Comparable) function2.invoke(obj2));
                    if (j != 0) {
                        return j;
                    }
                }
                // Equality on every key, or an empty key array, returns zero.
                return 0;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return ((Number) ((sorting.ComparatorFactory) selector).invoke(obj, obj2)).intValue();
        }
    }
}
