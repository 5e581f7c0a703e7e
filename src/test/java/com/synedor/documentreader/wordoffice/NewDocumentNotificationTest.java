/*
 * Checks home's reaction to MediaStore change notices by registering a content provider under the
 * MediaStore authority that lists two fresh rows, one PDF and one JPEG. Each test first calls
 * watchMediaStore, which prepares storage, permission, provider and a primary volume, opens
 * MainActivity and sends one change notice on the external files URI. It then drains the main
 * looper so that whatever home posts can be read from the NotificationManager shadow. One test
 * sends a second notice and expects the count to stay at one; the other follows the posted
 * notification's content intent into the viewer.
 */
package com.synedor.documentreader.wordoffice;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.briteto.PDFViewEditorActivity;
import com.briteto.pdf.viewer.DocumentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A document that arrives in shared storage while home is open gets the new-document
 * notification, once; a file that is no document gets none. A tap on a PDF's notification opens
 * it in the PDF viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDocumentNotificationTest {

    /** MediaStore's files table as the device shows it: a PDF and a photo, both just added. */
    public static class MediaFiles extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection; RowBuilder.add skips any column the
            // projection does not name, so every row can add all seven columns whatever was asked
            // for.
            MatrixCursor rows = new MatrixCursor(projection);
            // date_added is kept in seconds since the epoch, and it is computed on each query, so
            // every query reports both rows as added just now.
            long now = System.currentTimeMillis() / 1000L;
            // Ids 41 and 42; only the first has a document MIME type, so the JPEG row is the one
            // expected to yield no notification.
            for (Object[] file : new Object[][]{{41L, "arrived.pdf", "application/pdf"}, {42L, "photo.jpg", "image/jpeg"}}) {
                MatrixCursor.RowBuilder row = rows.newRow();
                // Both rows are 2048 bytes, sit in the Download folder of primary storage and have
                // is_pending 0, so they read as finished files.
                row.add("_id", file[0]).add("_display_name", file[1]).add("mime_type", file[2]).add("_size", 2048L)
                        .add("date_added", now).add("_data", "/storage/emulated/0/Download/" + file[1]).add("is_pending", 0);
            }
            return rows;
        }

        /** The arrived PDF's bytes, as MediaStore serves them: a one-page PDF in Download. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The uri is ignored: every open gets the arrived.pdf file returned by
                // HomeListScanTest.downloadPdf, opened read-only.
                return ParcelFileDescriptor.open(HomeListScanTest.downloadPdf("arrived.pdf"), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // This override declares no checked exception, so any failure while making or
                // opening the file is wrapped and fails the test here.
                throw new IllegalStateException(e);
            }
        }

        /**
         * onCreate returns true so the provider counts as loaded; the writing methods below change
         * nothing and report nothing changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void arrivedDocumentIsNotifiedOnce() throws Exception {
        NotificationManager notifications = watchMediaStore();
        // The first notice saw two rows but posted one notification, so the JPEG got none.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // A second notice over the same rows, now with a newer date_added, must not post again for
        // the same PDF.
        app().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reported once", 1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void notifiedPdfOpensInThePdfViewer() throws Exception {
        NotificationManager notifications = watchMediaStore();
        // The content intent is a PendingIntent; the shadow returns the Intent it was built from,
        // so its target class can be checked without sending it.
        Intent open = shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        assertEquals(PDFViewEditorActivity.class.getName(), open.getComponent().getClassName());

        // setup takes the viewer through create, start and resume with the notification's own
        // intent; the result is held as DocumentActivity, which compiles only because
        // PDFViewEditorActivity extends it.
        DocumentActivity viewer = Robolectric.buildActivity(PDFViewEditorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A viewer that stays open with a one-entry adapter has read the bytes openFile served.
        assertFalse(viewer.isFinishing());
        assertEquals(1, viewer.docView.getAdapter().getCount());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Home open while a PDF and a photo arrive in MediaStore; the notifications posted for them. */
    private static NotificationManager watchMediaStore() throws Exception {
        Application app = app();
        // A document already in Download before home opens, alongside the two rows the provider
        // reports.
        HomeListScanTest.downloadPdf("already_there.pdf");
        // Granted before home opens, since POST_NOTIFICATIONS is a runtime permission from Android
        // 13 on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The app's MediaStore queries and file opens through the content resolver now reach
        // MediaFiles.
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        // A mounted, primary, emulated volume at the external storage directory for user 0, so the
        // storage manager reports shared storage as a phone would.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("emulated",
                Environment.getExternalStorageDirectory(), "Phone", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        // Home is set up before the notice, so it is already open when the change arrives.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // The notice on the external files URI signals new files; idling afterwards lets home
        // query the provider and post.
        app.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        shadowOf(Looper.getMainLooper()).idle();
        return notifications;
    }
}
