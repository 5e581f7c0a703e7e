package app.back;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** Registration of the reader's predictive-back callback (Android 13+). */
public final class BackDispatcher {
    private BackDispatcher() {
    }

    /** Registers [callback] at the default priority; does nothing before Android 13. */
    public static void register(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && dispatcher != null) {
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
        }
    }
}
