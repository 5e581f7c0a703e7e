/*
 * Receives the loaded consent form and stores it in ConsentManager's static form field. It shows
 * the form when consent is still required and otherwise continues startup straight away. Showing
 * hands control to ConsentDismissedListener, which checks the status again once the user closes
 * the form.
 */
package app.browse;

import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentLoadSuccessListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
   public final ConsentManager manager;


   public ConsentLoadSuccessListener(ConsentManager manager) {
      this.manager = manager;
   }

   @Override
   public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
      ConsentManager.form = consentForm;
      ConsentManager manager = this.manager;
      // 2 = consent required, 3 = consent obtained
      if (manager.information.getConsentStatus() == 2) {
         App.logEvent("show_GDPR");
         ConsentManager.form.show(manager.activity, new ConsentDismissedListener(this));

      } else {
         manager.listener.execute();
         App.logEvent("show_GDPR_OK2");
      }

   }
}
