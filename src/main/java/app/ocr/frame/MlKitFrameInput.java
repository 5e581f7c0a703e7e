/*
 * Builds a text-recognition logging event for one input image through the zzub interface, from a
 * task, a timestamp, frame metadata and the image. zza records the timestamp, the metadata and the
 * event type, then the image's format and byte size, then the task's language option and whether
 * it uses a thick or a thin client. It wraps the result with zzuf.zzf. The fields are typed Object
 * so the second constructor can fill them with an activity and two runnables, but zza reads them
 * only in the layout the first constructor sets.
 */
package app.ocr.frame;

import android.graphics.ImageFormat;
import android.media.Image;

import com.briteto.pdf.viewer.DocumentActivity;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_text_common.zzoa;
import com.google.android.gms.internal.mlkit_vision_text_common.zzob;
import com.google.android.gms.internal.mlkit_vision_text_common.zzoh;
import com.google.android.gms.internal.mlkit_vision_text_common.zzot;
import com.google.android.gms.internal.mlkit_vision_text_common.zzou;
import com.google.android.gms.internal.mlkit_vision_text_common.zzow;
import com.google.android.gms.internal.mlkit_vision_text_common.zzrx;
import com.google.android.gms.internal.mlkit_vision_text_common.zzrz;
import com.google.android.gms.internal.mlkit_vision_text_common.zzsa;
import com.google.android.gms.internal.mlkit_vision_text_common.zztr;
import com.google.android.gms.internal.mlkit_vision_text_common.zzub;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuf;

import vision.InputImage;

import app.util2.LoggingMappers;

import java.nio.ByteBuffer;

// The fields hold either a recognition task's logging inputs or a document activity with its runnables.
public final class MlKitFrameInput implements zzub {
    public final Object image;
    public final long timestampUs;
    public final Object bufferRef;
    public final Object metadata;

    public MlKitFrameInput(HideLoadingRunnable task, long timestamp, zzou frameMetadata, InputImage inputImage) {
        this.bufferRef = task;
        this.timestampUs = timestamp;
        this.metadata = frameMetadata;
        this.image = inputImage;
    }

    public MlKitFrameInput(DocumentActivity documentActivity, long timestamp, Runnable runnable, Runnable runnable2) {
        this.image = documentActivity;
        this.timestampUs = timestamp;
        this.bufferRef = runnable;
        this.metadata = runnable2;
    }

    @Override
    public zztr zza() {
        int allocationByteCount;
        HideLoadingRunnable task = (HideLoadingRunnable) this.bufferRef;
        long timestamp = this.timestampUs;
        zzou frameMetadata = (zzou) this.metadata;
        InputImage inputImage = (InputImage) this.image;
        zzrx eventBuilder = new zzrx();
        zzoh optionsBuilder = new zzoh();
        optionsBuilder.zzc(timestamp);
        optionsBuilder.zzd(frameMetadata);
        optionsBuilder.zze(HideLoadingRunnable.eventType);
        optionsBuilder.zza(Boolean.TRUE);
        optionsBuilder.zzb(Boolean.TRUE);
        eventBuilder.zzd(optionsBuilder.zzf());
        // Calling getClass only dereferences imageUtils, so a null there throws before any size is
        // computed.
        HideLoadingRunnable.imageUtils.getClass();
        int i = inputImage.format;
        // Format -1 is a bitmap, measured by its allocation byte count; a null bitmap makes
        // checkNotNull throw.
        if (i == -1) {
            allocationByteCount = Preconditions.checkNotNull(inputImage.bitmap).getAllocationByteCount();
        } else if (i == ImageFormat.NV21 || i == ImageFormat.YV12) {
            // Byte buffer input reports its limit. A null buffer makes checkNotNull throw.
            allocationByteCount = ((ByteBuffer) Preconditions.checkNotNull(inputImage.byteBuffer)).limit();
        } else if (i != ImageFormat.YUV_420_888) {
            // Other formats, NV16 included, report a size of 0, though NV16 still gets its own
            // format value below.
            allocationByteCount = 0;
        } else {
            // Plane input reports 1.5 times its first plane's limit. Null planes make checkNotNull
            // throw.
            Image.Plane[] planes = (Image.Plane[]) Preconditions.checkNotNull(inputImage.planes);
            // For example, a first plane with a limit of 1,000 bytes gives (1000 * 3) / 2 = 1,500.
            allocationByteCount = (planes[0].getBuffer().limit() * 3) / 2;
        }
        zzoa imageInfoBuilder = new zzoa();
        // Maps -1 to BITMAP, and NV16, NV21, YUV_420_888 and YV12 to their own constants; any
        // other format becomes UNKNOWN_FORMAT.
        imageInfoBuilder.zza(i != -1 ? i != ImageFormat.NV16 ? i != ImageFormat.NV21 ? i != ImageFormat.YUV_420_888 ? i != ImageFormat.YV12 ? zzob.UNKNOWN_FORMAT : zzob.YV12 : zzob.YUV_420_888 : zzob.NV21 : zzob.NV16 : zzob.BITMAP);
        imageInfoBuilder.zzb(allocationByteCount);
        eventBuilder.zzc(imageInfoBuilder.zzd());
        zzsa recognizerBuilder = new zzsa();
        // The language option comes from the task's options through LoggingMappers.
        recognizerBuilder.zza(LoggingMappers.toLanguageOption(task.options.getLanguageOption()));
        eventBuilder.zze(recognizerBuilder.zzc());
        zzrz event = eventBuilder.zzf();
        zzow wrapperBuilder = new zzow();
        // The wrapper is typed thick or thin from task.options.isThickClient.
        wrapperBuilder.zze(task.options.isThickClient() ? zzot.TYPE_THICK : zzot.TYPE_THIN);
        wrapperBuilder.zzh(event);
        return zzuf.zzf(wrapperBuilder);
    }
}
