/*
 * Turns clicks on the search bar's arrows and close button into controller calls: mode 0 steps
 * back with -1, mode 1 steps forward with 1, and any other mode closes the search with 1.
 */
package app.ui.listeners;

import android.view.View;

import app.dispatch.PdfController;

import com.syromex.pdf.editor.ui.chrome.widget.ChromeSearchTopBar;

public final class SearchNavListener implements View.OnClickListener {
   public final int mode;
   public final ChromeSearchTopBar topBar;

   public SearchNavListener(ChromeSearchTopBar topBar, int mode) {
      this.mode = mode;
      this.topBar = topBar;
   }

   @Override
   public final void onClick(View view) {
      // The listener is read from the bar on each click, so a bar without a controller ignores all
      // three buttons.
      switch(this.mode) {
      case 0:
         PdfController previousListener = this.topBar.listener;
         if (previousListener != null) {
            previousListener.findNext(-1);
         }
         break;
      case 1:
         PdfController nextListener = this.topBar.listener;
         if (nextListener != null) {
            nextListener.findNext(1);
         }
         break;
      default:
         PdfController closeListener = this.topBar.listener;
         if (closeListener != null) {
            closeListener.closeSearch(1);
         }
      }

   }
}
