/*
 * Handles the top bar's back, undo and redo buttons by routing each to the part of the reader that
 * owns the current state: page editing, forms, annotation or comment history, or the direct text
 * editor. The mode is read from ctrl.modes.primary on every click. Leaving for VIEW waits for
 * pending saves through the activity. Page redo is carried out here on the deques of the page
 * history stack, while page undo goes through HistoryStack.undo.
 */
package app.ui.listeners;

import android.view.View;

import app.dispatch.DeferredAction;
import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.pagenav.PageNavigator;
import app.pdf.render.ViewerActionHandler;
import app.editor.state.HistoryStack;
import app.pages.UndoResult;
import app.util.CallbackRef;

import chrome.UiUtils;

import com.briteto.pdf.viewer.DocumentActivity;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeTopBar;

import editor.input.EditorController;

import history.PageEntry;

import java.util.ArrayDeque;

/**
 * mode 0 leaves the current mode for VIEW. Mode 1 and the default branch mirror each other: 7 vs 8
 * for forms, true vs false for annotation history and editor history. Every branch ticks first and stops
 * there when no listener is attached.
 */
public final class TopBarClickListener implements View.OnClickListener {

   public final int mode;
   public final ChromeTopBar topBar;

   public TopBarClickListener(ChromeTopBar topBar, int mode) {
      this.mode = mode;
      this.topBar = topBar;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0: {
         UiUtils.performTick(view);
         PdfController l = this.topBar.listener;
         if (l != null) {
            PdfController ctrl = (PdfController) l;
            ReaderAction currentAction;
            // Annotating and commenting are finished before any mode is checked; edits still to
            // save (saveState 2 or 3) take the save check below first, as ending the session
            // drops them from hasUnsavedEdits.
            boolean unsaved = ctrl.saveState == 2 || ctrl.saveState == 3;
            // With no unsaved edits, exitAnnotate is the only call made and the click ends after
            // it.
            if (!unsaved && ctrl.isAnnotateActive()) {
               ctrl.exitAnnotate(ReaderAction.VIEW);
            } else {
               if (!unsaved && ctrl.isCommentActive()) {
                  ctrl.exitComment(ReaderAction.VIEW);
                  return;
               }

               int saveState = ctrl.saveState;
               if (saveState == 2 || saveState == 3) {
                  // While a save-then-leave request is outstanding, leavePending makes further
                  // taps return at once.
                  if (ctrl.leavePending) {
                     return;
                  }

                  ctrl.leavePending = true;
                  ViewerActionHandler handler = ctrl.actionHandler;
                  // DeferredAction 3 is passed to runAfterSave for the save path and 0 for the
                  // failure path; both receive the controller.
                  DeferredAction then = new DeferredAction(ctrl, 3);
                  DeferredAction fail = new DeferredAction(ctrl, 0);
                  handler.activity.runAfterSave(then, fail);
                  return;
               }

               // Forms mode is left through exitForms; any other mode switches to VIEW directly.
               currentAction = (ReaderAction) ctrl.modes.primary;
               if (currentAction == ReaderAction.FORMS) {
                  ctrl.exitForms(ReaderAction.VIEW);
               } else {
                  ctrl.modes.switchMode(ReaderAction.VIEW);
               }
            }
         }
         break;
      }
      case 1: {
         UiUtils.performTick(view);
         PdfController l = this.topBar.listener;
         if (l != null) {
            PdfController ctrl = (PdfController) l;
            ViewerActionHandler handler = ctrl.actionHandler;
            if ((ReaderAction) ctrl.modes.primary == ReaderAction.PAGES) {
               HistoryStack callback = handler.activity.pageEditHistory;
               // callback holds the navigator in primary, the undo history in secondary and the
               // page target in extra.
               UndoResult hasMatch = ((HistoryStack) callback.secondary).undo((CallbackRef) callback.extra);
               // When nothing matches, callback.cancel() is called. Otherwise the page is marked
               // edited and shown.
               if (!hasMatch.success)
                  callback.cancel();
               else {
                  PageNavigator navigator = (PageNavigator) callback.primary;
                  navigator.activity.markRecovery("page");
                  navigator.goToPage(hasMatch.page);
               }

               // The pages panel is refreshed whether or not the undo applied.
               ctrl.panelRegistry.panels.get(ReaderAction.PAGES).refresh();
            } else if ((ReaderAction) ctrl.modes.primary == ReaderAction.FORMS) {
               handler.activity.runFormAction(7);
               ctrl.panelRegistry.panels.get(ReaderAction.FORMS).refresh();
            } else if (ctrl.isAnnotateActive()) {
               handler.activity.applyHistoryStep(true);
            } else if (ctrl.isCommentActive()) {
               handler.activity.applyHistoryStep(true);
            } else {
               DocumentActivity activity = handler.activity;
               // Outside these modes, only an open direct editor steps its history; otherwise only
               // the menus close.
               EditorController editor = activity.currentDirectEditor();
               if (editor != null) {
                  editor.session.stepHistory(true);
               }
            }

            // Menus close after any undo, whichever mode handled it.
            ctrl.closeMenus();
         }

         return;
      }
      default: {
         UiUtils.performTick(view);
         PdfController l = this.topBar.listener;
         if (l != null) {
            PdfController ctrl = (PdfController) l;
            ViewerActionHandler handler = ctrl.actionHandler;
            if ((ReaderAction) ctrl.modes.primary == ReaderAction.PAGES) {
               HistoryStack callback = handler.activity.pageEditHistory;
               HistoryStack history = (HistoryStack) callback.secondary;
               CallbackRef target = (CallbackRef) callback.extra;
               // history.secondary holds undone entries and history.primary holds applied ones;
               // both are used from the tail.
               ArrayDeque redoStack = (ArrayDeque) history.secondary;
               UndoResult hasMatch;
               // the newest undone entry is applied again and moved back onto the other stack
               if (redoStack.isEmpty()) {
                  hasMatch = new UndoResult(false, -1);
               } else {
                  PageEntry entry = (PageEntry) redoStack.removeLast();
                  // A failed apply puts the entry back on the tail, so the redo stack is unchanged
                  // and the result is false with page -1. For example, with redo entries A then B,
                  // B is taken and applied, appended to primary, and the navigator goes to B's
                  // page index.
                  if (!entry.applyTo(target)) {
                     redoStack.addLast(entry);
                     hasMatch = new UndoResult(false, -1);
                  } else {
                     ((ArrayDeque) history.primary).addLast(entry);
                     int page = entry.pageIndex();
                     hasMatch = new UndoResult(true, page);
                  }
               }

               // Handled as for undo: a miss cancels, and a success marks page recovery and shows
               // the page.
               if (!hasMatch.success)
                  callback.cancel();
               else {
                  PageNavigator navigator = (PageNavigator) callback.primary;
                  navigator.activity.markRecovery("page");
                  navigator.goToPage(hasMatch.page);
               }

               ctrl.panelRegistry.panels.get(ReaderAction.PAGES).refresh();
            } else if ((ReaderAction) ctrl.modes.primary == ReaderAction.FORMS) {
               handler.activity.runFormAction(8);
               ctrl.panelRegistry.panels.get(ReaderAction.FORMS).refresh();
            } else if (ctrl.isAnnotateActive()) {
               handler.activity.applyHistoryStep(false);
            } else if (ctrl.isCommentActive()) {
               handler.activity.applyHistoryStep(false);
            } else {
               DocumentActivity activity = handler.activity;
               EditorController editor = activity.currentDirectEditor();
               if (editor != null) {
                  editor.session.stepHistory(false);
               }
            }

            ctrl.closeMenus();
         }

         return;
      }
      }
   }
}
