/*
 * Ad callback for SplashActivity, where kind chooses how the splash screen moves on once the ad
 * step completes.
 */
package app.browse;

import ads2.AdLoadedCallback;
import com.synedor.documentreader.wordoffice.SplashActivity;

public final class SplashAdCallback implements AdLoadedCallback {
   public final int kind;
   public final SplashActivity splash;


   public SplashAdCallback(SplashActivity splash, int kind) {
      this.kind = kind;
      this.splash = splash;
   }

   @Override
   public final void onComplete() {
      int index = kind;
      SplashActivity splashActivity = splash;
      switch (index) {
         // Kinds 0 and 1 behave the same. Unless the activity is finishing or destroyed, they
         // remove timeoutRunnable from mainHandler before proceedToNext, so the timeout does not
         // also run later.
         case 0: {
            int noFlag = SplashActivity.NO_FLAG;
            if (splashActivity.isFinishing() || splashActivity.isDestroyed()) {
               return;
            }

            splashActivity.mainHandler.removeCallbacks(splashActivity.timeoutRunnable);
            splashActivity.proceedToNext();
            return;
         }

         case 1: {
            int noFlag = SplashActivity.NO_FLAG;
            if (splashActivity.isFinishing() || splashActivity.isDestroyed()) {
               return;
            }

            splashActivity.mainHandler.removeCallbacks(splashActivity.timeoutRunnable);
            splashActivity.proceedToNext();
            return;
         }

         // Any other kind calls navigateToNext directly, with no lifecycle check and without
         // cancelling the timeout.
         case 2: {
            int noFlag = SplashActivity.NO_FLAG;
            splashActivity.navigateToNext();
            return;
         }

         default: {
            int noFlag = SplashActivity.NO_FLAG;
            splashActivity.navigateToNext();
         }
      }
   }
}
