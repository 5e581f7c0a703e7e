// Stand-in for the step of the device's process start that installs the app's content providers
// (ActivityThread.installContentProviders) before Application.onCreate: Robolectric's host makes a
// manifest provider only when something first asks for it, so androidx.startup's
// InitializationProvider (and with it ProcessLifecycleOwner) never starts. Here each provider the
// manifest declares is made (attachInfo, onCreate) first, then the application's onCreate runs.
// Register it: shadows=nativestub.process.ShadowAppProcessStart (robolectric.properties).
package nativestub.process;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProviderClient;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/** Instrumentation whose application start installs the manifest's providers first, as a device does. */
@Implements(Instrumentation.class)
public class ShadowAppProcessStart extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                // The host makes a provider when it is first asked for: ask for each once.
                ContentProviderClient client = app.getContentResolver()
                        .acquireContentProviderClient(provider.authority.split(";")[0]);
                if (client != null) client.close();
            }
        }
        app.onCreate();
    }
}
