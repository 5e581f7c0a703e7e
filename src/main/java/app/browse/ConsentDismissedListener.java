/*
 * Continues startup after the user closes the consent form shown by ConsentLoadSuccessListener,
 * but only when the status read afterwards says consent was obtained.
 */
package app.browse;

import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentDismissedListener implements ConsentForm.OnConsentFormDismissedListener {
   public final ConsentLoadSuccessListener loader;


   public ConsentDismissedListener(ConsentLoadSuccessListener loader) {
      this.loader = loader;
   }

   @Override
   public final void onConsentFormDismissed(FormError formError) {

      // The manager is reached through the loader, so it is the same instance whose listener
      // started the consent request.
      ConsentManager manager = this.loader.manager;
      // 3 = consent obtained
      if (manager.information.getConsentStatus() == 3) {
         manager.listener.execute();
         App.logEvent("show_GDPR_OK");
      }

   }
}
