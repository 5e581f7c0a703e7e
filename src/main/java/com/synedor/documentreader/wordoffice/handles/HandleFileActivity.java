/*
 * Takes a file handed over by another app through a send, multi-send, view or edit intent, keeps
 * the File that e_2.copyToCache returns for its Uri, and logs analytics for the detected type.
 * onCreate then starts a remote config fetch whose completion goes to HideLoadingRunnable.
 * proceedToNext picks an app-open ad or an interstitial, or opens the file at once when the
 * activity is not in the foreground. openFile sends the file to a PDF, document or ebook viewer
 * and finishes. The file field links onCreate to openFile, and running, toggled by the lifecycle
 * callbacks, steers proceedToNext.
 */
package com.synedor.documentreader.wordoffice.handles;

import app.common.RemoteConfigSettingsCall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.bumptech.glide.e_2;
import com.synedor.documentreader.wordoffice.AppActivity;
import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.common.App;
import com.briteto.EbookViewActivity;
import com.briteto.PDFViewEditorActivity;
import com.pelnobex.Ebook;
import com.google.android.gms.tasks.Tasks;
import com.sysafen.ezteditor.core.common.DocumentAnalytics;

import session.AppSession;

import app.coroutine2.ProgressCounter;

import app.browse.SplashInitContinuation;

import base.BaseActivity;

import ads2.AdCallback;
import ads2.HandleInterstitialAds;
import ads2.AppOpenAds;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import callbacks.AdFailedCallback;
import callbacks.HideLoadingRunnable;

import app.widget.ViewDragUtils;

import app.analytics2.AnalyticsLogger;

import docs.scan.DocumentFileTypes;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Subclasses override only trackHandleEvent, so each reports its own event name while sharing all
 * routing and ad logic below.
 */
public class HandleFileActivity extends BaseActivity {

    public static final int NO_MODE;
    /**
     * Set in onCreate from the Uri's cached copy and read by openFile. It stays null if the copy
     * or anything before it fails, and openFile then just finishes.
     */
    public File file;
    /**
     * True from onCreate and between onResume and onPause. proceedToNext shows an ad only while
     * this is true.
     */
    public boolean running;

    static {
        NO_MODE = 0;
    }

    /**
     * Once true, proceedToNext returns without doing anything.
     */
    public boolean navigated = false;

    /**
     * Does nothing when the activity is finishing, destroyed or already navigated, so a late call
     * cannot start a viewer from a dead activity.
     */
    public final void proceedToNext() {
        if (!isFinishing() && !isDestroyed() && !navigated)
            if (running) {
                Log.e("SplashScreen", " next when running ");
                String showInterHandle = "show_inter_handle";
                // Any preference value other than exactly "yes" takes the app-open ad path; only
                // "yes" takes the interstitial path.
                if (!ViewDragUtils.getPreferenceString(App.instance, showInterHandle).equals("yes")) {
                    if (AppOpenAds.isAvailable()) {
                        DocumentAnalytics.action("handlefile", "entry_ad", "show_app_open");

                        // This branch does not call openFile itself; what follows the ad is left
                        // to the AdFailedCallback passed here.
                        AppOpenAds.show(HandleFileActivity.this, new AdFailedCallback(HandleFileActivity.this, 1));
                    } else {
                        DocumentAnalytics.result("handle_entry_ad", "show_app_open", "skipped");
                        openFile();
                    }


                } else {
                    if (!HandleInterstitialAds.isReady()) {
                        DocumentAnalytics.result("handle_entry_ad", "show_interstitial", "skipped");
                        openFile();
                    } else {
                        DocumentAnalytics.action("handlefile", "entry_ad", "show_interstitial");

                        AdFailedCallback listener = new AdFailedCallback(HandleFileActivity.this, 0);
                        try {
                            // Premium and RemoveAd are read from the same preferences file, named
                            // after the app_name string.
                            SharedPreferences sharedpreferences = App.instance.getSharedPreferences(App.instance.getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            int isPremium = sharedpreferences.getInt("Premium", 0);
                            SharedPreferences sharedpreferences1 = App.instance.getSharedPreferences(App.instance.getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = sharedpreferences1.edit();
                            boolean removeAd = sharedpreferences1.getBoolean("RemoveAd", false);

                            // A premium flag of 1 or a true RemoveAd flag skips the interstitial
                            // by reporting failure to the listener and returning before any show
                            // call.
                            if (isPremium == 1) {
                                listener.onFailed();
                                return;
                            }

                            if (removeAd) {
                                listener.onFailed();
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Readiness is checked again here because the preference reads above run
                        // between the first check and the show call.
                        if (HandleInterstitialAds.isReady()) {

                            try {

                                // The content callback is attached before show so that dismissal
                                // or show errors reach the listener; an exception from show itself
                                // calls onFailed directly.
                                HandleInterstitialAds.ad.setFullScreenContentCallback(new AdCallback(listener, HandleFileActivity.this, 0));

                                HandleInterstitialAds.ad.show(HandleFileActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();

                                listener.onFailed();
                            }
                        } else {

                            listener.onFailed();
                        }
                    }


                }

            } else {
                // While the activity is paused no ad is attempted and the file opens directly.
                Log.e("SplashScreen", " next when not running ");
                openFile();
            }
    }

    /**
     * Chooses the viewer from the extension of the lowercased absolute path, checking PDF first,
     * then supported office documents, then ebooks; an unknown type or a missing file only
     * finishes the activity.
     */
    public final void openFile() {
        if (file != null && file.isFile()) {
            // An app-open ad is loaded here, and no callback is passed.
            AppOpenAds.load(getApplicationContext(), null);
            // Lowercasing with Locale.US makes ".PDF" match ".pdf" no matter which locale the
            // device uses.
            final String filePath = file.getAbsolutePath().toLowerCase(Locale.US);

            if (filePath.endsWith(".pdf")) {
                Uri uri = null;
                try {
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                } catch (Throwable e) {
                    uri = Uri.fromFile(file);
                }
                Intent pdfintent = new Intent(this, PDFViewEditorActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a viewer already on the back stack, and the
                // grant flags let it read and write the Uri set below.
                pdfintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pdfintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                pdfintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfintent.setData(uri);
                // Both "from_handle" and "isFromHandle" are set to true, as in the document route
                // too.
                pdfintent.putExtra("from_handle", true);
                pdfintent.putExtra("isFromHandle", true);


                startActivity(pdfintent);
                finish();

            } else if (DocumentFileTypes.isSupportedDocument(filePath)) {

                // Office documents go to AppActivity with the file's metadata as extras. fileType
                // 2, fileExt "pdf", fileFav false and itemPosition 0 are fixed values here.
                Intent intent = new Intent(HandleFileActivity.this, AppActivity.class);
                intent.putExtra("fileType", 2);
                intent.putExtra("fileName", file.getName());
                intent.putExtra("fileDate", file.lastModified());
                intent.putExtra("fileExt", "pdf");
                intent.putExtra("fileSize", file.length());
                intent.putExtra("fileFav", false);
                intent.putExtra("itemPosition", 0);
                intent.putExtra("from_handle", true);
                intent.putExtra("isFromHandle", true);
                intent.putExtra("filePath", file.getAbsolutePath());
                startActivity(intent);
                finish();

            } else if (DocumentFileTypes.ebookExtensions.contains(DocumentFileTypes.getExtension(filePath))) {

                // Opens in scroll mode with EbookViewActivity, and this activity finishes right
                // after.
                Ebook.openHandleFile(HandleFileActivity.this, file.getAbsolutePath(), Ebook.Mode.SCROLL, EbookViewActivity.class);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Called first in onCreate. Subclasses replace it to log their own event name instead of
     * "handle_1".
     */
    public void trackHandleEvent() {
        App.logEvent("handle_1");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackHandleEvent();


        running = true;
        // Installs a VmPolicy with no detections, replacing the policy that was active for the
        // process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        int statusColor = getResources().getColor(R.color.white);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        setContentView(R.layout.activity_handle_file);

        // SEND reads one stream, SEND_MULTIPLE uses only the first Uri in the list, VIEW and EDIT
        // read the data Uri, and any other action finishes at once.
        String action = getIntent().getAction();

        Uri uri = null;
        if (Intent.ACTION_SEND.equals(action)) {
            uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> list = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // A null or empty list leaves uri null, so the ClipData fallback below gets a chance.
            if (list != null && list.isEmpty() == false) {
                uri = list.get(0);
            }
        } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
            App.logEvent("handle_file");
            uri = getIntent().getData();
        } else {
            finish();
            return;
        }

        try {
            // When the extras and data gave no Uri, the first ClipData item is tried; an error
            // there is logged and leaves uri null.
            if (uri == null && getIntent().getClipData() != null) {
                try {
                    uri = getIntent().getClipData().getItemAt(0).getUri();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (uri == null) {
                finish();
                return;
            } else {
                // The returned File becomes the one openFile later routes; a null result finishes
                // the activity.
                file = e_2.copyToCache(uri, this);
                if (file != null) {
                    // Type detection here uses only the file name, while openFile uses the full
                    // path; both rely on the trailing extension.
                    final String filePath = file.getName().toLowerCase(Locale.US);

                    if (filePath.endsWith(".pdf")) {
                        // With set_default true, the file is not opened: a success event is logged
                        // and MainActivity restarts in a cleared task.
                        boolean isSetDefault = getIntent().getBooleanExtra("set_default", false);

                        if (isSetDefault) {


                            App.logEvent("set_as_default_pdf_success");

                            Intent it = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);
                            finish();
                            return;

                        } else {

                            App.logEvent("handle_pdf");
                            AnalyticsLogger.logPdfBambooValue();

                            // Only the presence of is_from_notify counts; its value is never read.
                            if (getIntent().hasExtra("is_from_notify")) {
                                App.logEvent("open_new_file_pdf");

                            }
                        }

                    } else if (DocumentFileTypes.isSupportedDocument(filePath)) {
                        boolean isSetDefault = getIntent().getBooleanExtra("set_default", false);

                        if (isSetDefault) {

                            App.logEvent("set_as_default_office_success");

                            Intent it = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);
                            finish();
                            return;

                        } else {
                            App.logEvent("handle_office");

                            if (getIntent().hasExtra("is_from_notify")) {
                                App.logEvent("open_new_file_office");
                            }
                        }

                    } else if (DocumentFileTypes.ebookExtensions.contains(DocumentFileTypes.getExtension(filePath))) {
                        App.logEvent("handle_ebook");
                    }
                    // Screen tracking is reset: the current screen becomes "none", the start time
                    // becomes -1 and the stored durations are cleared.
                    AppSession.getInstance().setCurrentScreen("none");
                    AppSession.getInstance().screenStartTime = -1L;
                    java.util.Map screenDurations = AnalyticsLogger.eventMap;
                    screenDurations.clear();
                    SharedPreferences.Editor editor = AppSession.getInstance().preferences.edit();
                    // screenIndex goes back to 0 through apply, which writes to disk
                    // asynchronously.
                    editor.putInt("screenIndex", 0);
                    editor.apply();
                    String currentScreen = AppSession.getInstance().getCurrentScreen();
                    long startTime = AppSession.getInstance().screenStartTime;
                    long elapsed = System.currentTimeMillis() - startTime;
                    // Because screenStartTime was set to -1 just above, duration comes out as 0
                    // here and elapsed is ignored.
                    long duration = startTime == -1L ? 0L : elapsed;
                    Long stored = (Long) screenDurations.get(currentScreen);
                    // The map was cleared above, so the lookup returns null and totalTime is 0.
                    // The transition is logged as from the screen read back above to "handlefile",
                    // with 0 and 0.
                    Long totalTime = stored == null ? Long.valueOf(0L) : stored;
                    AppSession.getInstance().setCurrentScreen("handlefile");
                    String nextScreen = AppSession.getInstance().getCurrentScreen();
                    AnalyticsLogger.logScreenGo(currentScreen, nextScreen, totalTime, duration);
                } else {
                    finish();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Apply the settings on the manager's executor, then fetch and report back to this activity.
        FirebaseRemoteConfig configManager = FirebaseRemoteConfig.getInstance();
        ProgressCounter counterBuilder = new ProgressCounter();
        // done starts at 0, and the built counter is copied into the one handed to the settings
        // call.
        counterBuilder.done = 0L;
        ProgressCounter counter = new ProgressCounter(counterBuilder);
        // The settings call is queued on the config manager's executor before fetch is called.
        Tasks.call(configManager.executor, new RemoteConfigSettingsCall(3, configManager, counter));
        // The completion listener is tied to this activity, so Play services drops it once the
        // activity stops.
        configManager.fetch().continueWithTask(new SplashInitContinuation(configManager, 0)).addOnCompleteListener(this, new HideLoadingRunnable(this));


    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clearing running here makes a later proceedToNext skip ads and open the file directly.
        running = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Setting running again makes ads possible once the activity is back in the foreground.
        running = true;
    }
}
