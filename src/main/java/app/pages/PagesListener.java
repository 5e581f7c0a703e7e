/*
 * Callback for page actions. PagesSheetSelector calls the five single-position methods for action
 * ids 1 to 5, and onPagesReordered takes two positions plus an int array.
 */
package app.pages;

public interface PagesListener {
    
    void onPageDeleted(int pos);

    void onPageDuplicated(int pos);

    void onPageInserted(int pos);

    void onPageMoved(int pos);

    void onPageRemoved(int pos);

    void onPageSelected(int pos);

    void onPagesReordered(int i, int i2, int[] iArr);
}
