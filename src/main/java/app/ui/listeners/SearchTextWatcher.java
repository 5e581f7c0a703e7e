/*
 * Reacts to text edits in three places chosen by mode: 0 is the PDF search bar, 1 is a password
 * dialog, and any other value is the main screen's search field. The search bar updates the
 * pending query in afterTextChanged and drops shared search results that belong to another query.
 * The main screen pushes the text from onTextChanged into the query of whichever bottom navigation
 * tab is selected. beforeTextChanged and the private notify methods have empty bodies.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import app.dispatch.PdfController;
import app.pdf.render.PdfViewBase;

import chrome.PasswordDialog;

import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeSearchTopBar;

import favorites.FavoriteViewModel;

import state.SharedState;

public final class SearchTextWatcher implements TextWatcher {
   public final KeyEvent.Callback target;
   public final int mode;

   public SearchTextWatcher(KeyEvent.Callback target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   private void notifyAfterChanged(Editable editable) {
   }

   private void notifyBeforeChanged(int start, int count, int after, CharSequence s) {
   }

   private void notifyTextChanged(int start, int before, int count, CharSequence s) {
   }

   private void notifyTextDeleted(int start, int before, int count, CharSequence s) {
   }

   private void notifyTextInserted(int start, int before, int count, CharSequence s) {
   }

   private void notifyTextReplaced(int start, int before, int count, CharSequence s) {
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      switch(this.mode) {
      case 0:
         ChromeSearchTopBar topBar = (ChromeSearchTopBar)this.target;
         // updatingText marks text the bar sets itself; those changes are skipped so they neither
         // start a new query nor change the button state.
         if (!topBar.updatingText) {
            PdfController listener = topBar.listener;
            boolean enabled = true;
            if (listener != null) {
               String text = editable.toString();
               PdfController controller = (PdfController)listener;
               DocumentActivity activity = controller.actionHandler.activity;
               String query;
               if (text != null) {
                  query = text;
               } else {
                  query = "";
               }

               // Only a changed query is stored, and shared results are cleared only when they
               // were built for a different query. For example, typing ab after results for a
               // drops those results and clears the highlights, while a query equal to state.query
               // keeps them.
               if (!query.equals(activity.pendingText)) {
                  activity.pendingText = query;
                  SharedState state = SharedState.current;
                  // results kept for another query are dropped together with their highlights
                  if (state != null && !query.equals((String)state.query)) {
                     SharedState.current = null;
                     PdfViewBase pdfView = activity.docView;
                     if (pdfView != null) {
                        pdfView.clearSearchHighlights();
                     }
                  }
               }

               // Runs on every user edit, whether or not the query changed.
               activity.logPageChange(0, 0, 0);
               // The controller's search bar and this watcher's bar are each enabled only for
               // non-empty text; with no listener, only this bar is updated.
               controller.searchBar.setSearchEnabled(text != null && text.length() > 0);
            }

            if (editable.length() <= 0) {
               enabled = false;
            }

            ((ChromeSearchTopBar)this.target).setSearchEnabled(enabled);
         }
         break;
      // Any edit to the password field hides the error view.
      case 1:
         ((PasswordDialog)this.target).errorView.setVisibility(View.GONE);
      }

   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
      switch(this.mode) {
      }

   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      switch(this.mode) {
      case 0:
      case 1:
         break;
      default:
         MainActivity activity = (MainActivity)this.target;
         BottomNavigationView bottomNav = (BottomNavigationView)activity.findViewById(R.id.bottomNav);
         // Logs the selected tab id on each change before routing the text.
         StringBuilder message = new StringBuilder();
         message.append("IDDDD::: ");
         message.append(bottomNav.getSelectedItemId());
         Log.d("ContentValues", message.toString());
         int selectedItemId = bottomNav.getSelectedItemId();
         // The home, recent and favorite tabs each get their own query, set to the text or to an
         // empty string. Any other selected tab leaves all three unchanged.
         if (selectedItemId == R.id.homeFragment) {
            if (String.valueOf(text).length() > 0) {
               ((FavoriteViewModel)activity.viewModel).homeQuery.setValue(String.valueOf(text));
            } else {
               ((FavoriteViewModel)activity.viewModel).homeQuery.setValue("");
            }
         } else if (selectedItemId == R.id.recentFragment) {
            if (String.valueOf(text).length() > 0) {
               ((FavoriteViewModel)activity.viewModel).recentQuery.setValue(String.valueOf(text));
            } else {
               ((FavoriteViewModel)activity.viewModel).recentQuery.setValue("");
            }
         } else if (selectedItemId == R.id.favoriteFragment) {
            if (String.valueOf(text).length() > 0) {
               ((FavoriteViewModel)activity.viewModel).favoriteQuery.setValue(String.valueOf(text));
            } else {
               ((FavoriteViewModel)activity.viewModel).favoriteQuery.setValue("");
            }
         }
      }

   }
}
