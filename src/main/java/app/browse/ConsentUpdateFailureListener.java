/*
 * On a failed consent information update, ignores the error and runs the manager's listener, the
 * same step taken when no consent form is available.
 */
package app.browse;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public final class ConsentUpdateFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {

    public final ConsentManager helper;

    public ConsentUpdateFailureListener(ConsentManager helper) {
        this.helper = helper;
    }


    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        helper.listener.execute();
    }
}
