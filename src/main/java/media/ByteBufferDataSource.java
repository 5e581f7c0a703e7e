package media;

import android.media.MediaDataSource;

import java.nio.ByteBuffer;

/**
 * Serves a media file held in memory to MediaExtractor / MediaMetadataRetriever. Reads use their
 * own view of the buffer, so the caller's position and limit stay as they were.
 */
public final class ByteBufferDataSource extends MediaDataSource {
    private final ByteBuffer buffer;

    public ByteBufferDataSource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Copies up to {@code size} bytes from {@code position} into {@code out} at {@code offset};
     * returns the count copied, or -1 at or past the end.
     */
    @Override
    public int readAt(long position, byte[] out, int offset, int size) {
        if (position >= buffer.limit()) {
            return -1;
        }
        ByteBuffer view = buffer.duplicate();
        view.position((int) position);
        int count = Math.min(size, view.remaining());
        view.get(out, offset, count);
        return count;
    }

    @Override
    public long getSize() {
        return buffer.limit();
    }

    @Override
    public void close() {
    }
}
