/*
 * Handles the keyboard's search action by asking the search bar's controller for the next match.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.dispatch.PdfController;

import com.syromex.pdf.editor.ui.chrome.widget.ChromeSearchTopBar;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
   public final ChromeSearchTopBar searchBar;

   public SearchEditorActionListener(ChromeSearchTopBar searchBar) {
      this.searchBar = searchBar;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // Returns true for the search action even without a listener, so the action counts as
      // handled; any other action returns false and is left to the default handling.
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
         PdfController listener = this.searchBar.listener;
         if (listener != null) {
            listener.findNext(1);
         }

         return true;
      } else {
         return false;
      }
   }
}
