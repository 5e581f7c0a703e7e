/*
 * Glide model loader that turns a PdfThumbModel into a Bitmap by opening the PDF through PdfCore
 * and rendering one page at the model's width. buildLoadData keys the load on the model itself and
 * gives a PdfThumbFetcher the request. The fetcher reads the file through FileSeekableStream,
 * which adapts RandomAccessFile to PdfSeekableStream. Every model is accepted, and missing files,
 * unopenable documents and out-of-range pages are reported through onLoadFailed instead.
 */
package com.briteto.utils.glide.pdfthumb;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.briteto.pdf.PdfCore;
import com.briteto.pdf.PdfSeekableStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PdfThumbModelLoader implements ModelLoader<PdfThumbModel, Bitmap> {
    public static final class FileSeekableStream implements PdfSeekableStream {
        private final RandomAccessFile file;

        public FileSeekableStream(File file) throws IOException {
            this.file = new RandomAccessFile(file, "r");
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // Returns -1 at end of file, as RandomAccessFile does.
            return file.read(buffer, offset, length);
        }

        @Override
        public long seek(long offset, int whence) throws IOException {
            // 1: relative to the current position, 2: relative to the end of the file
            if (whence == 1) {
                offset += file.getFilePointer();
            } else if (whence == 2) {
                offset += file.length();
            }
            // Any whence other than 1 or 2 is taken as absolute. A negative target is clamped to
            // 0, so seek(-10, 1) at position 4 lands at 0, and the resulting position is returned.
            file.seek(Math.max(0, offset));
            return file.getFilePointer();
        }

        public long position() throws IOException {
            return file.getFilePointer();
        }

        @Override
        public void close() {
            // Close errors are swallowed so this can run inside finally blocks without throwing.
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean handles(@NonNull PdfThumbModel model) {
        return true;
    }

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull PdfThumbModel model, int width, int height, @NonNull Options options) {
        // The model's equals and hashCode make path, page width and page index the cache key, and
        // the width and height Glide passes here are not used.
        return new LoadData<>(new ObjectKey(model),
                new PdfThumbModelLoader.PdfThumbFetcher(model));
    }

    public static class PdfThumbFetcher implements DataFetcher<Bitmap> {
        /**
         * Written by cancel() and read throughout loadData, which may run on another thread, hence
         * volatile.
         */
        private volatile boolean cancelled;
        private PdfThumbModel pdfThumbModel;

        public PdfThumbFetcher(PdfThumbModel pdfThumbModel) {
            this.pdfThumbModel = pdfThumbModel;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            // A load cancelled before it starts returns without calling the callback at all.
            if (cancelled) {
                return;
            }
            if (pdfThumbModel == null) {
                callback.onLoadFailed(new NullPointerException("PdfThumbModel is null"));
                return;
            }

            PdfCore core = null;
            FileSeekableStream stream = null;
            try {
                File file = new File(pdfThumbModel.path);
                if (cancelled) return;
                if (!file.isFile()) {
                    callback.onLoadFailed(new IllegalArgumentException("PDF is unavailable"));
                    return;
                }
                stream = new FileSeekableStream(file);
                core = PdfCore.openStream(stream, file.length());
                if (core == null) {
                    // The core did not open, so the stream is closed here and cleared so finally
                    // does not close it twice.
                    stream.close();
                    stream = null;
                    callback.onLoadFailed(new IllegalArgumentException("PDFium could not open the PDF"));
                    return;
                }
                // once the core is open, only the core is closed here
                stream = null;
                int pageIndex = pdfThumbModel.pageIndex;
                int pageCount = core.pageCount();
                // For a three-page document only indexes 0 to 2 pass.
                if (pageIndex < 0 || pageIndex >= pageCount) {
                    callback.onLoadFailed(new IllegalArgumentException("Invalid page index"));
                    return;
                }
                // The width is clamped to at least 1, so a pageWidth of 0 or less still requests a
                // 1-pixel-wide render.
                Bitmap bitmap = core.renderThumbnail(pageIndex, Math.max(1, pdfThumbModel.pageWidth));
                // If cancel arrived during rendering, the bitmap is recycled because nobody will
                // receive it, and no callback is made.
                if (cancelled) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return;
                }
                if (bitmap == null) {
                    callback.onLoadFailed(new IllegalStateException("PDFium could not render the page"));
                    return;
                }
                callback.onDataReady(bitmap);
            } catch (Exception | LinkageError e) {
                if (!cancelled) {
                    callback.onLoadFailed(new Exception(e));
                }
            } finally {
                // The core is closed on every path after it opened, including success, after
                // onDataReady has already been called.
                if (core != null) {
                    core.close();
                }
                if (stream != null) {
                    stream.close();
                }
            }
        }

        @Override
        public void cleanup() {
            // Dropping the model means a later loadData on this fetcher reports the
            // NullPointerException above.
            pdfThumbModel = null;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;

        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
