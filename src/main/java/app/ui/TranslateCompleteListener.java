/*
 * Records metrics when a translate task finishes. It measures the time since the stored start and
 * tags the result as success or unknown error. It then logs an event through the translator's
 * ActionCallback with the input and output lengths, the translate config and any model-load or
 * translate error code. A second record goes through the callback's metrics logger.
 */
package app.ui;

import android.os.SystemClock;

import com.google.android.gms.internal.mlkit_translate.zzoa;
import com.google.android.gms.internal.mlkit_translate.zzoc;
import com.google.android.gms.internal.mlkit_translate.zzop;
import com.google.android.gms.internal.mlkit_translate.zzoq;
import com.google.android.gms.internal.mlkit_translate.zzsb;
import com.google.android.gms.internal.mlkit_translate.zzte;
import com.google.android.gms.internal.mlkit_translate.zztv;
import com.google.android.gms.internal.mlkit_translate.zzva;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.support2.ActionCallback;

public final class TranslateCompleteListener implements OnCompleteListener {
    public final boolean isOnDevice;
    public final long startTime;
    public final String text;
    public final AdStateController translator;

    public TranslateCompleteListener(AdStateController translator, String str, boolean isOnDevice, long j) {
        this.translator = translator;
        this.text = str;
        this.isOnDevice = isOnDevice;
        this.startTime = j;
    }

    @Override
    public final void onComplete(Task task) {
        zzop errorCode;
        long startTime = this.startTime;
        // startTime must come from SystemClock.elapsedRealtime, the clock read here; a wall-clock
        // start would give a meaningless duration.
        long elapsedRealtime = SystemClock.elapsedRealtime() - startTime;
        ActionCallback actionCallback = this.translator.callback;
        zztv inferenceTimer = zztv.zzd("translate-inference");
        int length = this.text.length();
        inferenceTimer.zzb(elapsedRealtime);
        if (task.isSuccessful()) {
            errorCode = zzop.NO_ERROR;
        } else {
            errorCode = zzop.UNKNOWN_ERROR;
        }
        zzoa statsBuilder = new zzoa();
        statsBuilder.zza(elapsedRealtime);
        statsBuilder.zzc(this.isOnDevice);
        statsBuilder.zzb(errorCode);
        zzoc stats = statsBuilder.zzd();
        zzsb eventBuilder = new zzsb();
        eventBuilder.zze((zzte) actionCallback.translateConfig);
        eventBuilder.zzb(stats);
        eventBuilder.zzc(length);
        // A failed task reports an output length of -1, because getResult throws on a failed task.
        eventBuilder.zzf(task.isSuccessful() ? ((String) task.getResult()).length() : -1);
        Throwable exception = task.getException();
        if (exception != null) {
            // Only the direct cause of the task's exception is checked, so a ModelLoadException or
            // TranslateException nested any deeper adds no code.
            if (exception.getCause() instanceof ModelLoadException) {
                eventBuilder.zzd(((ModelLoadException) exception.getCause()).code);
            } else if (exception.getCause() instanceof TranslateException) {
                eventBuilder.zzh(((TranslateException) exception.getCause()).code);
            }
        }
        actionCallback.logMetrics(eventBuilder, zzoq.ON_DEVICE_TRANSLATOR_TRANSLATE);
        zzva metricsLogger = (zzva) actionCallback.metricsLogger;
        long currentTimeMillis = System.currentTimeMillis();
        // The start passed here is wall-clock now minus the elapsed duration: now 10000 and
        // elapsed 250 give 9750, so both times are on the currentTimeMillis clock.
        metricsLogger.zzc(24605, errorCode.zza(), currentTimeMillis - elapsedRealtime, currentTimeMillis);
    }
}
