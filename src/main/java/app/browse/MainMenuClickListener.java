/*
 * One click listener class serves several main-screen controls, with index choosing the action.
 * Index 0 closes the navigation drawer, 1 requests all-files access, 2 records home stats and
 * hides the loading view, 3 opens the create-file dialog, and any other index runs
 * setupWelcomeScreen again.
 */
package app.browse;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.common.App;
import app.databinding.HomeBinding;
import app.dialogs.CreateFileDialog;
import ads2.ActivityTracker;

public final class MainMenuClickListener implements android.view.View.OnClickListener {
    public final int index;
    public final MainActivity activity;


    public MainMenuClickListener(MainActivity mainActivity, int index) {
        this.index = index;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {

        int index = this.index;
        MainActivity mainActivity = this.activity;
        switch (index) {
            case 0: {
                String defaultTab = MainActivity.defaultTab;
                HomeBinding binding = mainActivity.binding;
                binding.drawerLayout.closeDrawer(GravityCompat.START, true);
                return;
            }

            case 1:
                // Set on both paths, including the pre-R path that opens no settings screen.
                mainActivity.returningFromSettings = true;

                // All-files access exists only from Android 11 (API 30, R); older versions go
                // straight to setupWelcomeScreen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    ActivityTracker.skipNextStart = true;

                    try {
                        // The package name is written into the string, so this settings page
                        // targets only that application id.
                        String pkg = "package:com.synedor.documentreader.wordoffice";
                        Uri uri = Uri.parse(pkg);

                        String action = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;

                        Intent intent = new Intent(
                            action,
                            uri
                        );

                        // 2453 is the request code the result comes back under.
                        mainActivity.startActivityForResult(intent, 2453);
                    } catch (Exception ignored) {
                        // If the app-specific page cannot be started, the general all-files access
                        // list is tried instead. If that also fails, the error is ignored and the
                        // click does nothing more.
                        try {
                            Intent fallback = new Intent();
                            fallback.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            mainActivity.startActivityForResult(fallback, 2453);
                        } catch (Exception ignored1) {
                        }
                    }

                } else {
                    mainActivity.setupWelcomeScreen();
                }

                return;

            case 2:
                MainActivity.trackHomeScreenStats();
                mainActivity.setLoadingVisible(false);
                return;
            case 3: {
                String defaultTab = MainActivity.defaultTab;
                App.logEvent("click_create_file");
                // The dialog is not shown on a finishing or destroyed activity.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    // The handlers are crossed: the dialog's first option gets ActionHandler index
                    // 1 and its second option gets index 0.
                    ActionHandler secondHandler = new ActionHandler(mainActivity, 1);
                    ActionHandler firstHandler = new ActionHandler(mainActivity, 0);
                    CreateFileDialog dialog = new CreateFileDialog();
                    dialog.firstOptionListener = secondHandler;
                    dialog.secondOptionListener = firstHandler;
                    dialog.show(mainActivity.getSupportFragmentManager(), CreateFileDialog.class.getSimpleName());
                }
                return;
            }

            default: {
                String defaultTab = MainActivity.defaultTab;
                mainActivity.setupWelcomeScreen();
            }
        }
    }
}
