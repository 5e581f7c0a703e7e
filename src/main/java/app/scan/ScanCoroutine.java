/*
 * Kotlin suspend lambda body that serves three behaviours chosen by phase: phases 0 and 1 act on a
 * ScannerActivity held in payload, and phase 2 logs a String payload. invoke builds a fresh
 * instance through create and runs invokeSuspend on it at once with Unit, so each call works on
 * its own copy. create carries the activity over for phases 0 and 1 but takes the supplied value
 * as payload for phase 2.
 */
package app.scan;

import android.app.Dialog;
import android.util.Log;
import android.widget.Toast;

import app.coroutine.SuspendFunctionImpl;
import functions.BinaryFunction;
import kotlin.Unit;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.scan.ScannerActivity;

import kotlin.coroutines.Continuation;

public final class ScanCoroutine extends SuspendFunctionImpl implements BinaryFunction {
  /**
   * Set once per instance and decides the branch taken in create, invoke and invokeSuspend; any
   * value other than 0 or 1 is handled like 2.
   */
  public final int phase;
  public Object payload;

  /**
   * Always produces phase 2 with payload still null; create fills payload with the incoming value
   * right after calling this.
   */
  public ScanCoroutine(int arity, Continuation continuation) {
    super(arity, continuation);
    this.phase = 2;
  }

  public ScanCoroutine(ScannerActivity activity, Continuation continuation, int phase) {
    super(2, continuation);
    this.phase = phase;
    this.payload = activity;
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    // Phases 0 and 1 ignore value and reuse this instance's activity, while phase 2 stores value,
    // which invokeSuspend later casts to String.
    switch (phase) {
      case 0:
        return new ScanCoroutine((ScannerActivity) this.payload, completion, 0);
      case 1:
        return new ScanCoroutine((ScannerActivity) this.payload, completion, 1);
      default:
        ScanCoroutine coroutine = new ScanCoroutine(2, completion);
        coroutine.payload = value;
        return coroutine;
    }
  }

  @Override
  public final Object invoke(Object value, Object completion) {
    // Every branch does the same work: a new instance is created, run directly with Unit, and Unit
    // is returned, so the completion argument only reaches the new instance.
    switch (phase) {
      case 0:
        {
          ScanCoroutine coroutine = (ScanCoroutine) this.create(value, (Continuation) completion);
          Unit unit = Unit.INSTANCE;
          coroutine.invokeSuspend(unit);
          return unit;
        }
      case 1:
        {
          ScanCoroutine coroutine = (ScanCoroutine) this.create(value, (Continuation) completion);
          Unit unit = Unit.INSTANCE;
          coroutine.invokeSuspend(unit);
          return unit;
        }
      default:
        {
          ScanCoroutine coroutine = (ScanCoroutine) this.create(value, (Continuation) completion);
          Unit unit = Unit.INSTANCE;
          coroutine.invokeSuspend(unit);
          return unit;
        }
    }
  }

  @Override
  public final Object invokeSuspend(Object object) {
    switch (phase) {
      case 0:
        {
          // Phase 0 reports the failed conversion: it logs the event, shows an error toast,
          // dismisses the progress dialog if one exists and finishes the activity.
          com.bumptech.glide.d_2.throwOnFailure(object);
          App.logEvent("convert_xlsx_failed");
          ScannerActivity activity = (ScannerActivity) this.payload;
          Toast.makeText(activity, activity.getString(R.string.something_error), Toast.LENGTH_SHORT).show();
          Dialog progressDialog = activity.getProgressDialog();
          if (progressDialog != null) {
            progressDialog.dismiss();
          }
          activity.finish();
          break;
        }
      case 1:
        {
          com.bumptech.glide.d_2.throwOnFailure(object);
          ScannerActivity activity = (ScannerActivity) this.payload;
          // Phase 1 only disables the activity's controls.
          activity.setControlsEnabled(false);
          break;
        }
      default:
        com.bumptech.glide.d_2.throwOnFailure(object);
        // payload is cast to String here, so a phase-2 instance must have been made through create
        // with a String, or have had one assigned.
        Log.e("SessionConfigFetcher", "Error failing to fetch the remote configs: " + ((String) this.payload));
        break;
    }
    return Unit.INSTANCE;
  }
}
