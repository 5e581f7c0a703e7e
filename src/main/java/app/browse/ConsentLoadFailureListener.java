/*
 * Lets startup continue through the manager's settled listener when the consent form fails to
 * load, so a form error does not hold up the flow.
 */
package app.browse;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentLoadFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
   public final ConsentManager manager;


   public ConsentLoadFailureListener(ConsentManager consentManager) {
      this.manager = consentManager;
   }

   @Override
   public final void onConsentFormLoadFailure(FormError formError) {
      manager.listener.execute();
   }
}
