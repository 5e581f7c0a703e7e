/*
 * After consent information updates, loads the consent form for the manager's activity when one is
 * available, passing load success and failure listeners built on the same manager; otherwise it
 * runs the manager's listener at once.
 */
package app.browse;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentUpdateSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

    public final ConsentManager helper;

    public ConsentUpdateSuccessListener(ConsentManager helper) {
        this.helper = helper;
    }


    @Override
    public final void onConsentInfoUpdateSuccess() {
        final ConsentManager helper = this.helper;
        if (helper.information.isConsentFormAvailable()) {
            UserMessagingPlatform.loadConsentForm(
                    helper.activity,
                    new ConsentLoadSuccessListener(helper),
                    new ConsentLoadFailureListener(helper));
        } else {
            helper.listener.execute();
        }
    }
}
