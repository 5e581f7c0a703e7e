/*
 * Lookup tables filled once at class load; sortByIndex turns a sort ordinal into the case number
 * queryFiles switches on, and slots never assigned stay 0.
 */
package app.documents;

import enums.Ordinals;

// Maps sort and order ordinals to switch case numbers
public abstract class SortIndexMap {
    public static final int[] sortByIndex = new int[Ordinals.values(5).length];
    public static final int[] orderIndex;

    static {
        try {
            // Ordinal to case: 0 to name, 1 to data path, 4 to date modified, 2 to size, 3 to MIME
            // type, as read by the switch in queryFiles.
            sortByIndex[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            sortByIndex[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            sortByIndex[4] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            sortByIndex[2] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            sortByIndex[3] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        // Sized by a separate Ordinals.values call and filled with 1 to 3 in ordinal order.
        orderIndex = new int[Ordinals.values(3).length];

        try {
            orderIndex[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            orderIndex[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            orderIndex[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
