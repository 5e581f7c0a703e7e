/*
 * Abstract class that adds no members to SelectionContract.
 */
package androidx.room;

import selection.SelectionContract;

public abstract class e0_2 implements SelectionContract {
}
