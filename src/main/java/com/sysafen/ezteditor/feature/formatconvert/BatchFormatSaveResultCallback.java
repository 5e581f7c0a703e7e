/*
 * Receives an activity result for BatchFormatConvertFragment and passes it on as a Uri: kind 0 to
 * onSaveSingleResult, and any other kind to onSaveAllResult.
 */
package com.sysafen.ezteditor.feature.formatconvert;

public final class BatchFormatSaveResultCallback implements androidx.activity.result.ActivityResultCallback {
  public final int kind;

  public final com.sysafen.ezteditor.feature.formatconvert.BatchFormatConvertFragment fragment;

  public BatchFormatSaveResultCallback(com.sysafen.ezteditor.feature.formatconvert.BatchFormatConvertFragment batchFormatConvertFragment, int kind) {
    this.kind = kind;
    this.fragment = batchFormatConvertFragment;
  }

  @Override
  public final void onActivityResult(Object object) {
    // A null result passes the Uri cast unchanged, so the fragment methods receive null as is; a
    // non-Uri result throws ClassCastException.
    switch (this.kind) {
      case 0:
        BatchFormatConvertFragment.onSaveSingleResult(this.fragment, (android.net.Uri) object);
        return;
      default:
        BatchFormatConvertFragment.onSaveAllResult(this.fragment, (android.net.Uri) object);
        return;
    }
  }
}
