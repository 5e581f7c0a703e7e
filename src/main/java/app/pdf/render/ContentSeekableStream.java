/*
 * Tracks its own byte position over a content Uri's InputStream so it can answer seeks. Forward
 * moves skip, falling back to reads. A backward move first tries a negative skip. If that fails,
 * skipUnsupported is set so later backward moves go straight to reopening and skipping forward.
 * knownLength starts from the caller's length, with a negative value meaning unknown, and is
 * filled in when end of stream is reached.
 */
package app.pdf.render;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.briteto.pdf.PdfSeekableStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

/** Seekable source over a content Uri; backward seeks may reopen the stream and skip forward. */
public final class ContentSeekableStream implements PdfSeekableStream {
  public final ContentResolver resolver;
  public final Uri uri;
  public InputStream stream;
  public long position;
  public long knownLength;
  /**
   * Once set it stays true for the life of the object.
   */
  public boolean skipUnsupported;

  public ContentSeekableStream(ContentResolver resolver, Uri uri, long length) {
    if (resolver == null) throw new IllegalArgumentException("ContentInputStream needs a ContentResolver");
    this.resolver = resolver;
    this.uri = uri;
    this.knownLength = length;
    this.skipUnsupported = false;
    // The stream is opened at construction, so a Uri with no stream fails here with
    // FileNotFoundException.
    reopenStream();
  }

  /**
   * SneakyThrows lets the IOException from close or open propagate without a throws clause.
   */
  @SneakyThrows
  public final void reopenStream() {
    InputStream previous = stream;
    if (previous != null) {
      previous.close();
      stream = null;
    }
    stream = resolver.openInputStream(uri);
    if (stream == null) throw new FileNotFoundException("No stream for " + uri);
    // A freshly opened stream starts at byte 0, so the tracked position must match it.
    position = 0L;
  }

  @SneakyThrows
  public final void skipTo(long target) {
    byte[] scratch = null;
    // skip may move 0 bytes; then a read into a 16 KiB scratch buffer advances instead. At end of
    // stream knownLength takes the current position and the method returns short of target.
    // Example: a target of 100000 on a 60000-byte stream leaves position and knownLength at 60000.
    while (position < target) {
      long toSkip = target - position;
      long skipped = stream.skip(toSkip);
      if (skipped > 0) {
        position += skipped;
      } else {
        if (scratch == null) scratch = new byte[16 * 1024];
        // The chunk is capped at the buffer size, so the int cast cannot overflow.
        int read = stream.read(scratch, 0, (int) Math.min(toSkip, scratch.length));
        if (read < 0) {
          knownLength = position;
          return;
        }
        position += read;
      }
    }
  }

  /**
   * The field is cleared before closing, so a second close returns at once; a failure while
   * closing is only logged.
   */
  @Override public void close() {
    InputStream open = stream;
    stream = null;
    if (open == null) return;
    try {
      open.close();
    } catch (IOException e) {
      Log.i("EzPdfViewer", "Ignoring a failure closing the document stream");
    }
  }

  @Override public int read(byte[] buffer, int offset, int length) throws IOException {
    // A non-positive length returns 0 without touching the stream.
    if (length <= 0) return 0;
    int read = stream.read(buffer, offset, length);
    if (read > 0) {
      position += read;
    } else if (read < 0 && knownLength < 0L) {
      knownLength = position;
    }
    return read;
  }

  /**
   * whence follows SEEK_SET, SEEK_CUR and SEEK_END, and any other value keeps the current
   * position. SEEK_END with an unknown length drains the stream to find it. Example: with length
   * 5000, seek(-100, 2) resolves to 4900, a backward move from 5000.
   */
  @Override public long seek(long offset, int whence) throws IOException {
    long base = position;
    long resolved = offset;
    switch (whence) {
      case 0 /* SEEK_SET */:
        resolved = offset;
        break;
      case 1 /* SEEK_CUR */:
        resolved = base + offset;
        break;
      case 2 /* SEEK_END */:
        if (knownLength < 0L) {
          byte[] scratch = new byte[16 * 1024];
          int count;
          while ((count = stream.read(scratch)) != -1) position += count;
          knownLength = position;
        }
        base = knownLength;
        resolved = base + offset;
        break;
      default:
        resolved = base;
        break;
    }
    if (resolved < position) {
      boolean reopen = skipUnsupported;
      if (!reopen) {
        try {
          long delta = stream.skip(resolved - position);
          // A backward skip counts only if it moved exactly the requested distance.
          if (delta == resolved - position) {
            position = resolved;
            return position;
          }
          Log.i("EzPdfViewer", "Backward skip moved " + delta + " of " + (resolved - position) + "; reopening input stream");
          skipUnsupported = true;
        } catch (IOException e) {
          Log.i("EzPdfViewer", "Unable to skip backwards, reopening input stream");
          skipUnsupported = true;
        }
      }
      reopenStream();
      // Reopening leaves position at 0, so a target of 0 needs no skip.
      if (resolved > 0L) skipTo(resolved);
    } else if (resolved > position) {
      skipTo(resolved);
    }
    return position;
  }
}
