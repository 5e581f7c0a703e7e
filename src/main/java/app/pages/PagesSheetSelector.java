/*
 * Action row that listens to its own actions and turns action ids 1 to 5 into PagesListener calls
 * for selectedPageIndex: inserted, moved, removed, duplicated and deleted, in that order. Other
 * ids do nothing, and so does any action when no listener is set.
 */
package app.pages;

import android.content.Context;

import chrome.ActionListener;
import chrome.ActionRow;

public final class PagesSheetSelector extends ActionRow implements ActionListener {
    public PagesListener listener;
    public int selectedPageIndex;

    public PagesSheetSelector(Context context) {
        super(context);
    }

    @Override
    public final void onActionSelected(int i) {
        PagesListener pagesListener = this.listener;
        if (pagesListener != null) {
            if (i == 1) {
                pagesListener.onPageInserted(this.selectedPageIndex);
            } else if (i == 2) {
                pagesListener.onPageMoved(this.selectedPageIndex);
            } else if (i == 3) {
                pagesListener.onPageRemoved(this.selectedPageIndex);
            } else if (i == 4) {
                pagesListener.onPageDuplicated(this.selectedPageIndex);
            } else if (i == 5) {
                pagesListener.onPageDeleted(this.selectedPageIndex);
            }
        }
    }

    public void setListener(PagesListener pagesListener) {
        this.listener = pagesListener;
    }

    /**
     * Set this before the row's actions fire; it starts at 0.
     */
    public void setSelectedPageIndex(int i) {
        this.selectedPageIndex = i;
    }
}
