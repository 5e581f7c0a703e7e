/*
 * Resets WorkManager, queues two image-to-document conversions while offline, cancels them, and
 * checks that every WorkManager job tagged "convert-worker" has reached a finished state. The wait
 * on the database for a CANCELLED spec makes sure the WorkInfo check runs only after the
 * cancellation has been recorded.
 */
package com.synedor.documentreader.wordoffice.convert.task;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.synedor.documentreader.wordoffice.convert.room.ConvertDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.sysafen.ezteditor.PdfConvertActivityTest.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server conversion queue: cancelWork stops the running conversion and those waiting behind it. */
@RunWith(RobolectricTestRunner.class)
public class ConvertManagerTest {

    @Test
    public void cancelWorkLeavesNoQueuedConversionToStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WorkManagerImpl keeps its default instance in a static field that outlives each
        // Robolectric application; clearing it through reflection lets initialize bind a fresh
        // instance to this test's application.
        java.lang.reflect.Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        // Offline: the image conversions need the network, so the first one waits in the queue.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ConvertManager manager = ConvertManager.getInstance();
        manager.scheduleConvertSpec(Uri.parse("content://docs/a.png"), ConvertType.IMG_TO_DOC, "a.png");
        manager.scheduleConvertSpec(Uri.parse("content://docs/b.png"), ConvertType.IMG_TO_DOC, "b.png");

        // cancelWork runs after both schedules, so both the first conversion and the one waiting
        // behind it are within its reach.
        manager.cancelWork();
        // idleUntil drives the loopers until the DAO holds a CANCELLED spec; without this wait the
        // WorkInfo query could see work the cancellation has not reached yet.
        idleUntil(() -> ConvertDatabase.getInstance(app).convertSpecDao().findOldestByState(WorkInfo.State.CANCELLED) != null);
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag("convert-worker").get()) {
            // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so any ENQUEUED, RUNNING or
            // BLOCKED job fails the test and the message shows its WorkInfo.
            assertTrue("still queued: " + work, work.getState().isFinished());
        }
    }
}
