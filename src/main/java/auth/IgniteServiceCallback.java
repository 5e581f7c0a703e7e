package auth;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Each method reports one outcome of connecting to, or authenticating through, IgniteService.
 */
public interface IgniteServiceCallback
{
    // Invoked when IgniteService is connected successfully.
    void onIgniteServiceConnected(ComponentName name, IBinder service);

    // Invoked when IgniteService connection fails.
    void onIgniteServiceConnectionFailed(String error);

    // Invoked when an attempt to authenticate through IgniteService fails.
    void onIgniteServiceAuthenticationFailed(String error);

    // Invoked when an attempt to authenticate through IgniteService succeeds.
    void onIgniteServiceAuthenticated(String email);

    // Invoked when ODT is not supported.
    void onOdtUnsupported();
}
