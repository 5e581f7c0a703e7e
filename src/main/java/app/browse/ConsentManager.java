/*
 * Keeps one process-wide consent manager that asks the User Messaging Platform for the current
 * consent status and hands the answer to the update listeners. Callers set listener before calling
 * requestConsent, because the form listeners finish by calling listener.execute().
 */
package app.browse;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentManager {
   public static ConsentManager instance = null;
   public ConsentInformation information;
   public static ConsentForm form;
   public Activity activity;
   public ConsentSettledListener listener;

   /**
    * Only the first call creates the instance and binds it to the given activity. Later calls
    * return that same instance unchanged, still holding the first activity even if a different one
    * is passed.
    */
   public static ConsentManager getInstance(Activity activity) {
      ConsentManager consentManager  = instance;

      if (instance == null) {
         ConsentManager newInstance = new ConsentManager();
         consentManager = newInstance;
         newInstance.activity = activity;
         instance = newInstance;
      }

      return consentManager;
   }

   public final void requestConsent() {
       ConsentDebugSettings debugSettings = (new ConsentDebugSettings.Builder(this.activity)).build();

       ConsentRequestParameters parameters = (new ConsentRequestParameters.Builder()).setConsentDebugSettings(debugSettings).setTagForUnderAgeOfConsent(false).build();

      // information is stored before the update request so the form listeners can read the consent
      // status from it.
      ConsentInformation information = UserMessagingPlatform.getConsentInformation(this.activity);
      this.information = information;
      information.requestConsentInfoUpdate(this.activity, parameters, new ConsentUpdateSuccessListener(this), new ConsentUpdateFailureListener(this));
   }
}
