/*
 * Serves as a shared callback for MainActivity, with index choosing the behaviour. Index 1 opens a
 * picked document in HandleFileActivity as a VIEW intent. Any other index handles a camera
 * permission result, and the same object also acts as the pull-to-refresh listener.
 */
package app.browse;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.d_2;
import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity;
import com.synedor.documentreader.wordoffice.scan.ScannerActivity;
import ads2.ActivityTracker;

public final class FilePickCallback implements SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback {
    public final int index;
    public final MainActivity activity;

    public FilePickCallback(MainActivity mainActivity, int index) {
        this.index = index;
        this.activity = mainActivity;

    }


    @Override
    public final void onActivityResult(Object result) {

        int index = this.index;
        MainActivity mainActivity = this.activity;
        // result is cast according to index, so index 1 must be registered for a Uri result and
        // other indexes for a Boolean one; otherwise the cast throws ClassCastException.
        switch (index) {

            case 1: {
                Uri uri = (Uri) result;

                String defaultTab = MainActivity.defaultTab;
                // A null Uri means no document was picked, so nothing is opened.
                if (uri != null) {
                    try {
                        // Asks to keep read access (flag 1) to the Uri across restarts. Providers
                        // without persistable grants throw; the failure goes to d_2.createFailure
                        // and the file is still opened.
                        mainActivity.getContentResolver().takePersistableUriPermission(uri, 1);
                    } catch (Throwable e) {
                        d_2.createFailure(e);
                    }

                    ContentResolver resolver = mainActivity.getContentResolver();
                    String mimeType = resolver.getType(uri);
                    // If the resolver cannot tell the type, the wildcard type keeps the intent
                    // usable.
                    if (mimeType == null) {
                        mimeType = "*/*";
                    }

                    Intent intent = new Intent(mainActivity, HandleFileActivity.class);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(uri, mimeType);
                    // Flag 1 grants HandleFileActivity read access to the Uri.
                    intent.addFlags(1);
                    mainActivity.startActivity(intent);
                }
                return;
            }

            default: {

                boolean granted = (Boolean) result;

                String defaultTab = MainActivity.defaultTab;
                // If the user denied the permission but a rationale can still be shown, neither
                // branch runs and nothing happens.
                if (granted) {
                    mainActivity.startActivity(new Intent(mainActivity, ScannerActivity.class));
                } else if (!mainActivity.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                    // Permission permanently denied: open the app's settings page
                    Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri packageUri = Uri.fromParts("package", mainActivity.getPackageName(), null);
                    settingsIntent.setData(packageUri);
                    ActivityTracker.skipNextStart = true;
                    mainActivity.startActivity(settingsIntent);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        this.activity.syncDocuments(0L, true);
    }
}
