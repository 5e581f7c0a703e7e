/*
 * Runs as a foreground service that watches external storage for new documents and posts a
 * notification that opens each one in HandleFileActivity. onStartCommand first puts up a
 * low-priority foreground notification. It then stops any earlier observer, builds a new one on
 * the external storage root, and posts a task that starts it on an RxJava computation thread. The
 * observer's callback keeps only create or move-in events for regular files with a Word, Excel,
 * PowerPoint, PDF or text extension, and passes them to the five-argument setUpNotification. That
 * method builds a content Uri and a launch intent, posts a high-priority notification under a
 * random id, and calls startWatching again. onDestroy stops the observer.
 */
package com.synedor.documentreader.wordoffice.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Random;
import java.util.concurrent.Callable;

public class HandleNewFileService extends Service {

    /**
     * Every file notification sets this group key, so the system can bundle them together.
     */
    String GROUP_KEY_WORK_EMAIL =  "com.synedor.documentreader.wordoffice.WORK_OFFICE";
    /**
     * Replaced on each start command and stopped in onDestroy; it is shared with the lambdas that
     * start watching it.
     */
    RecursiveFileObserver recursiveFileObserver;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("xxx", "onCreate: " );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("xxx", "onDestroy: " );
        // The field is null if onStartCommand never ran.
        if (recursiveFileObserver != null) {
            recursiveFileObserver.stopWatching();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Called first so the service is in the foreground before the observer is built.
            setUpNotification();
            File internalStorage = new File(String.valueOf(Environment.getExternalStorageDirectory()));
             // Stops the previous observer so repeated start commands do not leave two watchers
             // reporting the same files.
             if (recursiveFileObserver != null) {
                 recursiveFileObserver.stopWatching();
             }
             recursiveFileObserver = new RecursiveFileObserver(internalStorage.getAbsolutePath(), new RecursiveFileObserver.IOnEvent() {
                @Override
                public void onEvent(String absoluteFilePath, int type) {
                    // Any path containing ".pending" anywhere is ignored.
                    if (absoluteFilePath != null && !absoluteFilePath.contains(".pending")) {
                        // The event type is compared for equality with single FileObserver
                        // constants, so only plain create or moved-to events go on.
                        if (type == FileObserver.MOVED_TO || type == FileObserver.CREATE) {
                            Log.e("xxx2", "onEvent: "+absoluteFilePath );
                            File count = new File(absoluteFilePath);
                            // Directories and paths that no longer exist fail isFile and get no
                            // notification.
                            if (count.isFile() ) {
                                // Extension checks are case-sensitive, so a name such as "A.DOCX"
                                // matches no branch.
                                if (absoluteFilePath.endsWith(".docx") || absoluteFilePath.endsWith(".doc")) {
                                    setUpNotification(count.getName(), "👉 You have a new Word file!", R.drawable.ic_file_docx, false, count);
                                }
                                else if (absoluteFilePath.endsWith(".xlsx") || absoluteFilePath.endsWith(".xls")) {
                                    setUpNotification(count.getName(), "👉 You have a new Excel file!", R.drawable.ic_file_xls, false, count);

                                }
                                else if (absoluteFilePath.endsWith(".ppt") || absoluteFilePath.endsWith(".pptx")) {
                                    setUpNotification(count.getName(), "👉 You have a new Powerpoint file!", R.drawable.ic_file_ppt, false, count);

                                }
                                else if (absoluteFilePath.endsWith(".pdf")) {
                                    // Only this branch passes isPdf = true. That flag decides the
                                    // tracking event and the MIME type; every other type is sent
                                    // with the Word document MIME type.
                                    setUpNotification(count.getName(), "👉 You have a new PDF file!", R.drawable.ic_file_pdf, true, count);

                                }
                                else if (absoluteFilePath.endsWith(".txt")) {
                                    setUpNotification(count.getName(), "👉 You have a new Text file!", R.drawable.ic_file_txt, false, count);
                                }
                            }
                        }
                    }
                }
            });
            // Handler() binds to the calling thread's looper, and onStartCommand runs on the main
            // thread. startWatching therefore begins after onStartCommand returns, and then moves
            // to a computation thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Single.fromCallable(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            try {
                                if (recursiveFileObserver != null)
                                    recursiveFileObserver.startWatching();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }).onErrorReturn(new Function<Throwable, Void>() {
                                @Override
                                public Void apply(Throwable throwable) throws Throwable {
                                    return null;
                                }
                            })
                            .onErrorComplete()
                            .onErrorResumeNext(new Function<Throwable, MaybeSource<? extends Void>>() {
                                @Override
                                public MaybeSource<? extends Void> apply(Throwable throwable) throws Throwable {
                                    return null;
                                }
                            })
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;

    }

    /**
     * Posts the ongoing foreground notification on channel "pdf_maker2". The fixed id 123 means
     * later calls update the same notification. Failures are only printed.
     */
    private void setUpNotification() {
        try {
            Notification notification = new NotificationCompat.Builder(this, "pdf_maker2")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            startForeground(123, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one tap-to-open notification for a newly detected file. count is the file that was
     * found.
     */
    private void setUpNotification(String fileName, String content, int icon, boolean isPdf, File count) {
        try {
            try {
                // Tracking failures are caught on their own, so the notification is still posted.
                App.trackingEvent("show_notify_in_app");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            Uri uri = null;
            try {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", count);
            } catch (Exception e) {
                e.printStackTrace();
                uri = Uri.fromFile(count);
            }
            Intent resultIntent = new Intent(this, HandleFileActivity.class);
            resultIntent.setAction(Intent.ACTION_VIEW);
            if (isPdf) {
                try {
                    App.trackingEvent("notify_new_file_pdf");
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                resultIntent.setDataAndType(uri, "application/pdf");
            }
            else {
                try {
                    App.trackingEvent("notify_new_file_office");
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                resultIntent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            }

            // Lets the receiving activity tell this launch apart from a normal open.
            resultIntent.putExtra("is_from_notify",true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the activity's declared parent activities, so Back from the opened file goes to
            // them rather than out of the app.
            stackBuilder.addNextIntentWithParentStack(resultIntent);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


            PendingIntent resultPendingIntent;
            // Android 12 (S) and later require an explicit mutability flag. The random request
            // code keeps pending intents for different files apart, unless two calls draw the same
            // number.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                resultPendingIntent = stackBuilder.getPendingIntent(generateRandom(), PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent = stackBuilder.getPendingIntent(generateRandom(), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Uses channel "pdf_maker" at high priority. Auto-cancel removes the notification once
            // it is tapped.
            Notification notification = new NotificationCompat.Builder(this, "pdf_maker").setSmallIcon(icon).setContentIntent(resultPendingIntent)
                    .setContentTitle(fileName)
                    .setContentText(content)
                    .setGroup(GROUP_KEY_WORK_EMAIL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // A fresh random id keeps earlier file notifications showing; a repeated id replaces
            // the one already showing.
            notificationManager.notify(generateRandom(), notification);
            // Calls startWatching again on the existing observer from a computation thread, with
            // the same error handling as in onStartCommand.
            Single.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        if (recursiveFileObserver != null) {
                            recursiveFileObserver.startWatching();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }).onErrorReturn(new Function<Throwable, Void>() {
                        @Override
                        public Void apply(Throwable throwable) throws Throwable {
                            return null;
                        }
                    })
                    .onErrorComplete()
                    .onErrorResumeNext(new Function<Throwable, MaybeSource<? extends Void>>() {
                        @Override
                        public MaybeSource<? extends Void> apply(Throwable throwable) throws Throwable {
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives a value from 1000 to 9998, because nextInt(8999) returns 0..8998. It is used for both
     * notification ids and pending-intent request codes.
     */
    public int generateRandom() {
        Random random = new Random();
        int i = random.nextInt(8999);
        return 1000 + i;
    }


}
