/*
 * Listener for Android media-scanner completion whose behaviour is set by an integer given at
 * construction: types 0 and 1 do nothing, and any other value posts a MediaScannedEvent on the
 * default EventBus.
 */
package app.scan;

import android.media.MediaScannerConnection;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import app.events.MediaScannedEvent;

public final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
  public final int scanType;

  public MediaScanCallback(int i) {
    this.scanType = i;
  }

  private final void onPathScanned(String path, Uri uri) {}

  @Override // android.media.MediaScannerConnection$OnScanCompletedListener
  public final void onScanCompleted(String path, Uri uri) {
    // The path and Uri are not passed on; only the scan type decides whether an event is posted.
    switch (this.scanType) {
      case 0:
        break;
      case 1:
        break;
      default:
        EventBus.getDefault().post(new MediaScannedEvent());
        break;
    }
  }
}
