package app.font;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;

import app.jaldetro.engine.ByteSource;
import logging.Logger2;

/**
 * A font file read on demand. The bytes are held through a
 * {@link SoftReference}, so they can be reclaimed under memory pressure
 * and are then read again from the file.
 */
public final class CachedFontFile implements ByteSource {
    public final File             file;
    public SoftReference<byte[]>  cache;

    public CachedFontFile(File file) {
        this.file = file;
    }

    /**
     * Returns the cached bytes, or reads the file when it holds 12 bytes to 16 MB.
     * Returns null when the file is missing, out of range or unreadable.
     */
    @Override
    public final byte[] read() {
        // The soft reference may have been cleared, and a null from get() falls through to a fresh
        // read of the file.
        byte[] bytes = cache == null ? null : cache.get();
        if (bytes != null) return bytes;
        final File f = file;
        // The length is checked before opening, so tiny or oversized files are rejected without
        // reading; 16_777_216 bytes is 16 MB.
        if (!f.isFile() || f.length() < 12 || f.length() > 16_777_216L) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f);
             ByteArrayOutputStream out = new ByteArrayOutputStream((int) f.length())) {
            final byte[] tmp = new byte[16_384];
            int n;
            while ((n = in.read(tmp)) > 0) {
                out.write(tmp, 0, n);
                // The file can grow after the length check, so the limit is enforced again while
                // reading.
                if (out.size() > 16_777_216) return null;
            }
            bytes = out.toByteArray();
            if (bytes.length < 12) return null; // not a sfnt by any measure
            cache = new SoftReference<byte[]>(bytes);
        } catch (Throwable t) {
            Logger2.log("EzPdfEditorFonts: shared face unreadable: " + f + ": " + t);
            return null;
        }
        return bytes;
    }
}
