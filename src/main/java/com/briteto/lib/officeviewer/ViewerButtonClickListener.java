/*
 * Routes a click to the OfficeViewerActivity static handler for the button this instance was made
 * for. Each button gets its own instance, fixed by activity and kind, and the handler receives
 * both the activity and the clicked view.
 */
package com.briteto.lib.officeviewer;

import android.view.View;

/**
 * The Office viewer's toolbar and search bar buttons; {@code kind} says which button:
 * 0 search, 1 print, 2 dark mode, 3 clear the search text, 4 close the search bar,
 * 5 text (reflow) mode, 6 back, 7 previous match, 8 next match, 9 rotate, 10 share,
 * 11 next page, 12 previous page.
 */
public final class ViewerButtonClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor; each button keeps its own instance.
     */
    public final OfficeViewerActivity activity;
    public final int kind;

    public ViewerButtonClickListener(OfficeViewerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        OfficeViewerActivity a = activity;
        // Every case passes the clicked view on unchanged.
        switch (kind) {
            case 0:
                OfficeViewerActivity.openSearchBar(a, view);
                break;
            case 1:
                OfficeViewerActivity.onPrintClick(a, view);
                break;
            case 2:
                OfficeViewerActivity.toggleDarkMode(a, view);
                break;
            case 3:
                OfficeViewerActivity.clearSearchText(a, view);
                break;
            case 4:
                OfficeViewerActivity.closeSearchBar(a, view);
                break;
            case 5:
                OfficeViewerActivity.toggleTextMode(a, view);
                break;
            case 6:
                OfficeViewerActivity.onBackOrPortraitClick(a, view);
                break;
            case 7:
                OfficeViewerActivity.onSearchBackClick(a, view);
                break;
            case 8:
                OfficeViewerActivity.onSearchForwardClick(a, view);
                break;
            case 9:
                OfficeViewerActivity.rotateScreen(a, view);
                break;
            case 10:
                OfficeViewerActivity.shareDocument(a, view);
                break;
            case 11:
                OfficeViewerActivity.onFindNextClick(a, view);
                break;
            // Reached for kind 12 and also for any kind outside 0 to 11, all of which run
            // onFindPrevClick.
            default:
                OfficeViewerActivity.onFindPrevClick(a, view);
                break;
        }
    }
}
