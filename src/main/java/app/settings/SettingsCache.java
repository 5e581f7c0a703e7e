/*
 * Writes the open document to a destination file, records that file as cacheFile and copies it on
 * to the task's output URI; separately, it reads cacheFile back as a JSON object. saveSettings is
 * synchronized, so concurrent saves replace cacheFile one at a time. readCachedSettings is not
 * synchronized and reads whatever file cacheFile points to at that moment.
 */
package app.settings;

import android.util.Log;

import app.bridge.TaggedHolder;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.SaveDocumentTask;
import app.pdf.storage.SettingsResult;

import com.briteto.pdf.viewer.DocumentActivity;

import common.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

public final class SettingsCache {
   public File cacheFile;

   public synchronized void saveSettings(File dst, TaggedHolder actionView, SettingsResult callback) throws IOException {
      // Set only after the write and the change notification succeed. The catch block therefore
      // deletes dst for any failure up to that point, but keeps it when only the later copy to the
      // URI fails.
      boolean ok = false;

      try {
         SaveDocumentTask task = (SaveDocumentTask)actionView.value;
         AnnotationEditor editor = (AnnotationEditor)task.document;
         String path = dst.getAbsolutePath();
         editor.writeOrThrow(path);
         editor.notifyChanged();
         ok = true;
         File lastDst = this.cacheFile;
         this.cacheFile = dst;
         // the previously written file is no longer needed once a different one holds the document
         if (lastDst != null && lastDst.equals(dst) == false && lastDst.exists()) {
            lastDst.delete();
         }

         // The activity and output URI for the copy come from callback, not from actionView.
         task = (SaveDocumentTask)callback.value;
         DocumentActivity.copyFileToUri(task.activity, dst, task.outputUri);
      } catch (Exception e) {
         // a partially written file is removed
         if (ok == false && dst != null && dst.exists()) {
            dst.delete();
         }

         throw e;
      }

   }

   public JSONObject readCachedSettings() {
      // Android log levels 3 and 2 are DEBUG and VERBOSE, so each message is built only when that
      // level is enabled for the tag.
      if (Log.isLoggable("FirebaseCrashlytics", 3)) {
         Log.d("FirebaseCrashlytics", "Checking for cached settings...", (Throwable)null);
      }

      FileInputStream inStream = null;

      try {
         // A null cacheFile makes the exists() call throw, and the catch below turns that into a
         // logged error and a null result.
         File file = this.cacheFile;
         if (file.exists() == false) {
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
               Log.v("FirebaseCrashlytics", "Settings file does not exist.", (Throwable)null);
            }

            return null;
         }

         inStream = new FileInputStream(file);
         String json = IoUtils.readString(inStream);
         return new JSONObject(json);
      } catch (Exception e) {
         Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
         return null;
      } finally {
         IoUtils.closeQuietly(inStream, "Error while closing settings cache file.");
      }
   }
}
