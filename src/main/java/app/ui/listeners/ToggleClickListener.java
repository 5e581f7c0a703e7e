/*
 * Toggles two view options from the view options menu: mode 0 flips dark reading and any other
 * mode flips reflow. Each goes through the menu's PdfController, which then refreshes its state
 * and closes the menus.
 */
package app.ui.listeners;

import app.pages.PanelHandle;
import android.view.View;

import app.dispatch.PdfController;
import app.pdf.render.ChromeLayoutManager;
import app.pdf.render.ViewerActionHandler;

import com.briteto.pdf.viewer.DocumentActivity;

public final class ToggleClickListener implements View.OnClickListener {
   public final int mode;
   public final ViewOptionsMenu target;

   public ToggleClickListener(ViewOptionsMenu viewoptionsmenu, int mode) {
      this.mode = mode;
      this.target = viewoptionsmenu;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0:
         PanelHandle listener = this.target.listener;
         if (listener != null) {
            PdfController controller = (PdfController)listener;
            ViewerActionHandler handler = ((PdfController)listener).actionHandler;
            // The new state is the inverse of the current one and also picks the logged event, so
            // turning dark reading on logs dark_on.
            boolean darkReading = handler.activity.darkReading ^ true;
            String event;
            if (darkReading) {
               event = "dark_on";
            } else {
               event = "dark_off";
            }

            handler.logAction("reader_view", event);
            DocumentActivity activity = handler.activity;
            activity.setDarkReading(darkReading);
            // Insets are refreshed only when a chrome host exists.
            ChromeLayoutManager chromeHost = activity.chromeHost;
            if (chromeHost != null) {
               chromeHost.refreshInsets();
            }

            controller.refreshViewOptions();
            controller.closeMenus();
         }
         break;
      default:
         PanelHandle reflowListener = this.target.listener;
         if (reflowListener != null) {
            PdfController controller = (PdfController)reflowListener;
            ((PdfController)reflowListener).actionHandler.setReflowMode(controller.actionHandler.activity.sourceViewerShown ^ true);
            controller.refreshReflow();
            controller.closeMenus();
         }
      }

   }
}
